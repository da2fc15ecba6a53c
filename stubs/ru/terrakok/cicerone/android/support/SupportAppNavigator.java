// Stands in for Cicerone 5 (ru.terrakok.cicerone.android.support.SupportAppNavigator): applies the commands to a
// FragmentManager. Forward adds the screen to the back stack, Replace swaps the top entry, Back pops it (or leaves the
// activity through activityBack when the stack is empty), BackTo pops to a screen's key or, for none, to the root.
package ru.terrakok.cicerone.android.support;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.LinkedList;

import ru.terrakok.cicerone.Navigator;
import ru.terrakok.cicerone.commands.Back;
import ru.terrakok.cicerone.commands.BackTo;
import ru.terrakok.cicerone.commands.Command;
import ru.terrakok.cicerone.commands.Forward;
import ru.terrakok.cicerone.commands.Replace;

public class SupportAppNavigator implements Navigator {
    protected final FragmentActivity activity;
    protected final FragmentManager fragmentManager;
    protected final int containerId;
    /** One screen key per back stack entry, copied from the FragmentManager before each batch of commands. */
    protected LinkedList<String> localStackCopy = new LinkedList<>();

    public SupportAppNavigator(FragmentActivity activity, int containerId) {
        this(activity, activity.getSupportFragmentManager(), containerId);
    }

    public SupportAppNavigator(FragmentActivity activity, FragmentManager fragmentManager, int containerId) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    @Override
    public void applyCommands(Command[] commands) {
        fragmentManager.executePendingTransactions();
        localStackCopy = new LinkedList<>();
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            localStackCopy.add(fragmentManager.getBackStackEntryAt(i).getName());
        }
        for (Command command : commands) {
            applyCommand(command);
        }
    }

    protected void applyCommand(Command command) {
        // Forward and Replace go straight to the fragment transactions here, so every screen is
        // cast to SupportAppScreen and shown as a fragment. Cicerone 5 differs: it first asks the
        // screen for an activity intent and starts that activity when one is given.
        if (command instanceof Forward) {
            fragmentForward((Forward) command);
        } else if (command instanceof Replace) {
            fragmentReplace((Replace) command);
        } else if (command instanceof BackTo) {
            backTo((BackTo) command);
        } else if (command instanceof Back) {
            fragmentBack();
        }
    }

    protected void fragmentForward(Forward command) {
        SupportAppScreen screen = (SupportAppScreen) command.getScreen();
        FragmentTransaction transaction = beginTransaction(command, screen);
        transaction.addToBackStack(screen.getScreenKey()).commit();
        localStackCopy.add(screen.getScreenKey());
    }

    protected void fragmentReplace(Replace command) {
        SupportAppScreen screen = (SupportAppScreen) command.getScreen();
        if (localStackCopy.size() > 0) {
            fragmentManager.popBackStack();
            localStackCopy.removeLast();
            FragmentTransaction transaction = beginTransaction(command, screen);
            transaction.addToBackStack(screen.getScreenKey()).commit();
            localStackCopy.add(screen.getScreenKey());
        } else {
            beginTransaction(command, screen).commit();
        }
    }

    /** A transaction that puts the screen's fragment in the container, set up by setupFragmentTransaction. */
    private FragmentTransaction beginTransaction(Command command, SupportAppScreen screen) {
        FragmentParams params = screen.getFragmentParams();
        Fragment fragment = params == null ? createFragment(screen) : null;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        setupFragmentTransaction(command, fragmentManager.findFragmentById(containerId), fragment, transaction);
        if (params != null) {
            transaction.replace(containerId, params.getFragmentClass(), params.getArguments());
        } else {
            transaction.replace(containerId, fragment);
        }
        return transaction;
    }

    protected void fragmentBack() {
        if (localStackCopy.size() > 0) {
            fragmentManager.popBackStack();
            localStackCopy.removeLast();
        } else {
            activityBack();
        }
    }

    protected void activityBack() {
        activity.finish();
    }

    protected void backTo(BackTo command) {
        int index = command.getScreen() == null ? -1 : localStackCopy.indexOf(command.getScreen().getScreenKey());
        if (index != -1) {
            String key = command.getScreen().getScreenKey();
            while (localStackCopy.size() > index + 1) {
                localStackCopy.removeLast();
            }
            fragmentManager.popBackStack(key, 0);
        } else {
            // No screen, or one not on the stack: back to the root.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            localStackCopy.clear();
        }
    }

    protected void setupFragmentTransaction(Command command, Fragment currentFragment, Fragment nextFragment,
                                            FragmentTransaction fragmentTransaction) {
    }

    protected Fragment createFragment(SupportAppScreen screen) {
        Fragment fragment = screen.getFragment();
        if (fragment == null) {
            throw new RuntimeException("Can't create a screen: " + screen.getScreenKey());
        }
        return fragment;
    }
}
