/*
 * Drives sign-up by email or phone in a fixed order: accept the terms, register, verify the code
 * that was sent, then set a password. A register call stores the verify token and contact. verify
 * sends them back with the code and stores the auth response. setPassword takes the member uid and
 * password token from that response. Each network step runs in its own Job and is skipped while a
 * previous run of the same step is still active. A CountDownTimer publishes the seconds left
 * before a resend is offered.
 */
package me.obvalor.auth.ui.registration

import android.os.CountDownTimer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.obvalor.auth.data.AuthRepository
import me.obvalor.core.AuthEventsTypes
import me.obvalor.core.BaseViewModel
import me.obvalor.core.PrivateLiveData
import me.obvalor.core.State
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Success
import me.obvalor.core.labelManager.getLabel
import me.obvalor.model.AuthResponse
import me.obvalor.model.MessageContact
import me.obvalor.model.RegisterResponse

class RegistrationViewModel(private val repo: AuthRepository) : BaseViewModel() {

    companion object TimeUnits {
        /**
         * Converts seconds to milliseconds, for example 60 becomes 60000. Multiplying by the Long
         * 1000L does the math in Long, so large Int inputs cannot overflow.
         */
        fun toMillis(totalTime:Int):Long{
            return totalTime*1000L
        }
    }
    /**
     * Filled by each successful register or resend call. verify needs it to be set before it is
     * called.
     */
    private var verifyToken : String? = null
    private var termsAccepted = false

    /**
     * Each Job belongs to one operation, and the matching method returns early while it is active.
     * A register and a resend can still overlap because they use separate Jobs.
     */
    private var registerJob: Job? = null
    private var resendJob: Job? = null
    private var verifyJob: Job? = null
    private var passwordJob: Job? = null

    private var countDownTimer: CountDownTimer? = null

    private val registerResponse = MutableLiveData<RegisterResponse>()
    fun getRegisterResponse(): LiveData<RegisterResponse> = registerResponse

    private val resendTimerText = PrivateLiveData<String>()
    fun getResendTimerText(): PrivateLiveData<String> = resendTimerText

    private val resendTimerFinished = PrivateLiveData<Unit>()



    /**
     * Holds the last successful verify result so that setPassword can read the member uid and
     * password token from it.
     */
    private val authResponse = MutableLiveData<AuthResponse>()

    private val authEventsType = MutableLiveData<AuthEventsTypes>()
    fun getAuthEventsType(): LiveData<AuthEventsTypes> = authEventsType

    private val clearCodeEvent = MutableLiveData<Unit>()
    fun getClearCodeEvent(): LiveData<Unit> = clearCodeEvent

    private val resendEnabled = MutableLiveData<Boolean>()
    fun getResendEnabled(): LiveData<Boolean> = resendEnabled

    /**
     * The contact that was last registered. verify reads it and returns early when it has no
     * value.
     */
    private val emailOrPhone = MutableLiveData<String>()
    private val title = MutableLiveData<String>()

    private val messageContact = MutableLiveData<MessageContact>()
    fun getMessageContact():LiveData<MessageContact> = messageContact
    fun getTitle():LiveData<String> = title

    private val verifyFailed = MutableLiveData<Boolean>()
    fun getVerifyFailed(): LiveData<Boolean> = verifyFailed

    private fun emitClearCodeEvent() = clearCodeEvent.setValue(Unit)

    fun setAuthEventsType(type: AuthEventsTypes) {
        authEventsType.value = type
    }

    /**
     * Any running timer is cancelled first, so two timers never write the timer text at the same
     * time.
     */
    fun startCountDown(totalTime: Int?) {
        countDownTimer?.cancel()
        // A null totalTime gives a 0 ms timer, which finishes almost at once. Ticks fire once per
        // second.
        countDownTimer = object : CountDownTimer(totalTime?.let { TimeUnits.toMillis(it) } ?: 0 , 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division drops the fraction, so 59500 ms left shows as "59".
                resendTimerText.data = (millisUntilFinished / 1000).toString()
            }

            override fun onFinish() {
                // Signals the observer that the countdown has ended.
                resendTimerFinished.data = Unit
            }
        }

        countDownTimer?.start()
    }

    fun getResendTimerFinished(): PrivateLiveData<Unit> = resendTimerFinished

    fun setTermsAccepted(accepted: Boolean) = run { termsAccepted = accepted }

    fun getVerifyToken(): String? = verifyToken

    fun setVerifyToken(verifyToken: String?) {
        this.verifyToken = verifyToken
    }

    fun enableResend() {
        resendEnabled.value = true
    }

    /**
     * Does nothing but show the terms label while the terms are not accepted. If a registration is
     * already running, the call is ignored.
     */
    fun registerEmail(email: String) {
        when {

            !termsAccepted -> {
                error("validation.terms-of-service".getLabel)
            }

            registerJob?.isActive == true ->  Unit
            else -> {
                registerJob = launch {
                    _state.value = State.LOADING

                    val result = repo.registerEmail(email)
                    // The result goes to handle first, and then this method updates its own state.
                    handle(result)
                    when (result) {
                        is Success -> {
                            _state.value = State.DATA
                            registerResponse.value = result.data
                            val data = result.data
                            title.value = data.title
                            messageContact.value = MessageContact(message = data.label, contact = email)
                            setVerifyToken(data.verifyToken)
                            emailOrPhone.value = email
                            // Asks the UI to empty the code field for the new verification.
                            emitClearCodeEvent()
                        }
                        is Failure -> {
                            _state.value = State.ERROR
                        }
                    }
                }
            }
        }
    }

    /**
     * Same flow as registerEmail but for a phone number. When the terms are not accepted it shows
     * the label as a warning instead.
     */
    fun registerPhone(phone: String) {
        when {

            !termsAccepted -> {
                warning("validation.terms-of-service".getLabel)
            }

            registerJob?.isActive == true ->  Unit
            else -> {
                registerJob = launch {
                    _state.value = State.LOADING

                    val result = repo.registerPhone(phone)
                    handle(result)
                    when (result) {
                        is Success -> {
                            _state.value = State.DATA
                            registerResponse.value = result.data
                            val data = result.data
                            title.value = data.title
                            messageContact.value = MessageContact(message = data.label, contact = phone)
                            setVerifyToken(data.verifyToken)
                            emailOrPhone.value = phone
                            emitClearCodeEvent()
                        }
                        is Failure -> {
                            _state.value = State.ERROR
                        }
                    }
                }
            }
        }
    }

    /**
     * Calls the same registration endpoint again to send a new code. It refreshes the token and
     * message but not the title. It does not clear the code field, and it turns resend off until
     * enableResend is called.
     */
    fun resendVerifyCodePhone(phone: String) {
        if (resendJob?.isActive == true) return

        resendJob = launch {
            _state.value = State.LOADING

            val result = repo.registerPhone(phone)
            handle(result)
            when (result) {
                is Success -> {
                    _state.value = State.DATA
                    registerResponse.value = result.data
                    val data = result.data
                    messageContact.value = MessageContact(message = data.label, contact = phone)
                    setVerifyToken(data.verifyToken)
                    emailOrPhone.value = phone
                    resendEnabled.value = false
                }
                is Failure -> {
                    _state.value = State.ERROR
                }
            }
        }
    }

    /**
     * The email version of resendVerifyCodePhone, with the same guard and the same updates.
     */
    fun resendVerifyCodeEmail(email: String) {
        if (resendJob?.isActive == true) return

        resendJob = launch {
            _state.value = State.LOADING

            val result = repo.registerEmail(email)
            handle(result)
            when (result) {
                is Success -> {
                    _state.value = State.DATA
                    registerResponse.value = result.data
                    val data = result.data
                    messageContact.value = MessageContact(message = data.label, contact = email)
                    setVerifyToken(data.verifyToken)
                    emailOrPhone.value = email
                    resendEnabled.value = false
                }
                is Failure -> {
                    _state.value = State.ERROR
                }
            }
        }
    }

    /**
     * Sends the stored contact, the entered code and the stored verify token. It returns without
     * doing anything if no contact is stored yet or a verify call is still running.
     */
    fun verify(code: String) {
        val emailOrPhone = this.emailOrPhone.value ?: return
        if (verifyJob?.isActive == true) return

        verifyJob = launch {
            _state.value = State.LOADING

            val result = repo.verify(emailOrPhone, code, verifyToken!!)
            handle(result)
            when (result) {
                is Success -> {
                    _state.value = State.DATA

                    authResponse.value = result.data
                    // handleAuthResponse has an empty body, so the stored authResponse is what
                    // carries the result forward.
                    handleAuthResponse(result.data)
                    verifyFailed.value = false

                    // Stops the resend countdown once the code is accepted, so no more ticks
                    // arrive.
                    countDownTimer?.cancel()

                    emitClearCodeEvent()
                }
                is Failure -> {
                    _state.value = State.ERROR
                    // Lets the UI show that the entered code was rejected.
                    verifyFailed.value = true
                }
            }
        }
    }

    fun handleAuthResponse(authResponse: AuthResponse) {
    }

    fun openRegistration() {
        // Replaces the current screen instead of pushing a new one, so going back does not return
        // to the old screen.
        router.replaceScreen(screens.authRegistration())
    }

    /**
     * Maps the selected tab to a key, for example TAB_EMAIL gives "email" and TAB_SMS gives
     * "phone". Any other value, or no value, gives an empty string.
     */
    fun getAuthEventsTypeKey():String = when(authEventsType.value){
        AuthEventsTypes.TAB_EMAIL->{
            "email"
        }
        AuthEventsTypes.TAB_SMS->{
            "phone"
        }
        else ->""
    }

    fun getEmailOrPhone(): LiveData<String> = emailOrPhone

    /**
     * Overwrites the contact that verify will send.
     */
    fun setEmailOrPhone(changedPhone: String) {
        emailOrPhone.value = changedPhone
    }

    fun setPassword(password: String) {
        // Both values come from the verify response stored in authResponse.
        val uid = authResponse.value?.member_uid ?: ""
        val pwdToken = authResponse.value?.password_token ?: ""
        if (passwordJob?.isActive == true) return
        passwordJob = launch {
            _state.value = State.LOADING

            val result = repo.setPassword(uid, pwdToken, password)
            handle(result)
            when (result) {
                is Success -> {
                    _state.value = State.DATA
                    // On success the main flow becomes the new root screen of appRouter.
                    appRouter.newRootScreen(screens.mainFlow())
                }
                is Failure -> {
                    _state.value = State.ERROR
                }
            }
        }
    }

    /**
     * Pushes the terms screen onto appRouter, unlike the auth screens, which replace the current
     * screen on router.
     */
    fun openTermsOfUse() { appRouter.navigateTo(screens.termsOfUse()) }

    fun openLogin() { router.replaceScreen(screens.authLogin()) }

    override fun onCleared() {
        super.onCleared()
        // Cancels the countdown so it stops updating LiveData after the ViewModel is cleared.
        countDownTimer?.cancel()
    }

}
