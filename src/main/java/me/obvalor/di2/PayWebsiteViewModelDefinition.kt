package me.obvalor.di2

import androidx.lifecycle.ViewModel
import me.obvalor.card.ui.payWebsite.PayWebsiteViewModel

object PayWebsiteViewModelDefinition :
    Function2<k.a.c.l.a, k.a.c.i.a, ViewModel> {
    override fun invoke(p1: k.a.c.l.a, p2: k.a.c.i.a): ViewModel {
        // Builds the view model reflectively from its first public constructor,
        // resolving the arguments from the scope and timing each step in debug mode.
        val kClass = PayWebsiteViewModel::class
        // The level is read again before each step, so a change in between affects only the
        // logging of later steps, never what gets built.
        if (p1.l().d().e() == k.a.c.g.b.DEBUG) {
            p1.l().d().b("!- creating class:" + k.a.f.a.a(kClass))
        }
        val constructor = kClass.java.constructors.firstOrNull()
            ?: throw IllegalStateException("No constructor found for class '" + k.a.f.a.a(kClass) + "'")
        val arguments = if (p1.l().d().e() == k.a.c.g.b.DEBUG) {
            val (result, duration) = k.a.c.m.a.b { k.a.e.a.a.b(constructor, p1) }
            p1.l().d().b("!- got arguments in $duration ms")
            result
        } else {
            k.a.e.a.a.b(constructor, p1)
        }
        val instance = if (p1.l().d().e() == k.a.c.g.b.DEBUG) {
            val (result, duration) = k.a.c.m.a.b { k.a.e.a.a.a(arguments, constructor) }
            p1.l().d().b("!- created instance in $duration ms")
            result
        } else {
            k.a.e.a.a.a(arguments, constructor)
        }
        // Narrowing to PayWebsiteViewModel makes a wrong instance fail here, though the declared
        // return type is still ViewModel.
        return instance as PayWebsiteViewModel
    }
}
