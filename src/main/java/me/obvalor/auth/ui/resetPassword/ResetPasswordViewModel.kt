/*
 * Drives a password-reset flow: it requests a code by email or phone, counts down the server's
 * wait, verifies the code and then sets the new password. The request methods store the server's
 * response, the target and the wait time. verifyCode needs the stored target and verify token, and
 * on success it stores the response whose member uid and password token setPassword sends. Each
 * network step runs in its own job, is ignored while that job is active, and moves _state through
 * LOADING to DATA or ERROR.
 */
package me.obvalor.auth.ui.resetPassword

import android.os.CountDownTimer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.obvalor.auth.data.AuthRepository
import me.obvalor.core.AuthEventsTypes
import me.obvalor.core.BaseViewModel
import me.obvalor.core.PrivateLiveData
import me.obvalor.core.PrivateSingleEvent
import me.obvalor.core.State
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Success
import me.obvalor.model.AuthResponse
import me.obvalor.model.RegisterResponse

class ResetPasswordViewModel(
    private val repo: AuthRepository
) : BaseViewModel() {

    private val  _registerResponse = MutableLiveData<RegisterResponse?>()
    val  registerResponse: LiveData<RegisterResponse?>  = _registerResponse

    /**
     * textEvent receives the whole seconds left in the countdown, and unitEvent fires once the
     * countdown ends.
     */
    val textEvent = PrivateLiveData<String>()
    val unitEvent = PrivateLiveData<Unit>()
    private val  _authEvents = MutableLiveData<AuthEventsTypes>()
    val  authEvents: LiveData<AuthEventsTypes>  = _authEvents
    private val _authResponse = MutableLiveData<AuthResponse?>()
    private val authResponse: LiveData<AuthResponse?> = _authResponse
    private val _unitSignal = MutableLiveData<Unit>()
    val unitSignal: LiveData<Unit> = _unitSignal
    private val _previousPage = MutableLiveData<Unit>()
    val previousPageLiveData: LiveData<Unit> = _previousPage
    val dismissEvent = PrivateSingleEvent<Unit>()
    private val  _resendEnabled = MutableLiveData<Boolean>()
    val  resendEnabled: LiveData<Boolean>  = _resendEnabled
    private val _title = MutableLiveData<String>()
    val title: LiveData<String> = _title
    private val _emailOrPhone = MutableLiveData<String?>()
    private val emailOrPhone: LiveData<String?> = _emailOrPhone
    private val _label = MutableLiveData<String>()
    val label: LiveData<String> = _label
    /**
     * Seconds to wait, copied from a code request's response; null counts as 0, so the timer
     * finishes at once.
     */
    private val _waitTime = MutableLiveData<Int?>()
    /**
     * Keeping the jobs lets a repeat call made while a request runs be dropped instead of sending
     * a duplicate.
     */
    private var requestCodeJob: Job? = null
    private var verifyJob: Job? = null
    private var setPasswordJob: Job? = null

    private val _codeError = MutableLiveData<Boolean?>()
    val codeError: LiveData<Boolean?> = _codeError
    private var timer: CountDownTimer? = null

    /**
     * Cancelling stops further ticks and the unitEvent from onFinish, then dismissEvent fires.
     */
    fun cancelTimer() {
        timer?.cancel()
        update(dismissEvent,{})
    }

    /** Counts the server's wait down: each second's remainder goes to textEvent, the end to unitEvent. */
    private fun startTimer() {
        // Cancelling first stops a second request from leaving two countdowns writing textEvent.
        timer?.cancel()
        timer = object : CountDownTimer((_waitTime.value ?: 0) * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 59,400 ms left shows as "59".
                textEvent.data = (millisUntilFinished / 1000).toString()
            }

            override fun onFinish() {
                unitEvent.data = Unit
            }
        }.start()
    }

    fun setPassword(password: String) {
        // With no verify response yet, both values fall back to empty strings and the request is
        // still sent.
        val memberUid = authResponse.value?.member_uid ?: ""
        val passwordToken = authResponse.value?.password_token ?: ""
        if (setPasswordJob?.isActive == true) return

        setPasswordJob = launch {
            _state.value = State.LOADING
            repo.setPassword(memberUid, passwordToken, password).also {
                handle(it)
                if (it is Success) {
                    _state.value = State.DATA
                    // On success the router replaces the whole stack with the main flow.
                    appRouter.newRootScreen(screens.mainFlow())
                } else if (it is Failure) {
                    _state.value = State.ERROR
                }
            }
        }
    }

    fun sendAuthEvent(type : AuthEventsTypes) {
        _authEvents.value = type
    }

    fun enableResend() {
        _resendEnabled.value = true
    }

    fun verifyCode(code: String) {
        // Both guards return before any job starts when no code has been requested yet.
        val emailOrPhone = emailOrPhone.value ?: return
        val token = registerResponse.value?.verifyToken ?: return

        if (verifyJob?.isActive == true) return
        verifyJob = launch {
            _state.value = State.LOADING
            repo.verify(emailOrPhone, code, token).also {
                // Here handle runs for both outcomes, while the request methods call it only on
                // failure.
                handle(it)
                if (it is Success) {
                    _state.value = State.DATA
                    // Holds member_uid and password_token for the later setPassword call.
                    _authResponse.value = it.data
                    // codeError is null until the first attempt, then false after success and true
                    // after failure.
                    _codeError.value = false
                    // Once the code is accepted the resend countdown is no longer needed.
                    timer?.cancel()
                    signalUnit()
                } else if (it is Failure) {
                    _state.value = State.ERROR
                    _codeError.value = true
                }
            }
        }
    }


    fun prevPage() {
        _previousPage.value = Unit
    }

    fun openResetPassword() {
        router.replaceScreen(screens.resetPassword())
    }

    fun openLogin() {
        router.replaceScreen(screens.authLogin())
    }

    /**
     * Cancelling here stops ticks from reaching the LiveData after the model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        timer?.cancel()
    }

    fun requestEmailCode(email: String) {
        if (requestCodeJob?.isActive == true) return
        requestCodeJob = launch {
            _state.value = State.LOADING
            repo.resetPasswordEmail(email).also {
                if (it is Success) {
                    _state.value = State.DATA
                    _registerResponse.value = it.data
                    _title.value = it.data.title
                    _label.value = it.data.label
                    _waitTime.value = it.data.waitTime
                    // startTimer reads _waitTime, so the wait must be assigned before this call.
                    startTimer()
                    // The target is kept so that verifyCode can send it with the code.
                    _emailOrPhone.value = email
                    signalUnit()
                } else if (it is Failure) {
                    _state.value = State.ERROR
                    handle(it)
                }
            }
        }
    }
    /**
     * Shares requestCodeJob with requestEmailCode, so a running email request blocks a phone
     * request and the reverse.
     */
    fun requestPhoneCode(phone: String) {
        if (requestCodeJob?.isActive == true) return
        requestCodeJob = launch {
            _state.value = State.LOADING
            repo.resetPasswordPhone(phone).also {
                if (it is Success) {
                    _state.value = State.DATA
                    _registerResponse.value = it.data
                    _title.value = it.data.title
                    _label.value = it.data.label
                    _waitTime.value = it.data.waitTime
                    startTimer()
                    _emailOrPhone.value = phone
                    signalUnit()
                } else if (it is Failure) {
                    _state.value = State.ERROR
                    handle(it)
                }
            }
        }
    }



    private fun signalUnit() {
        _unitSignal.value = Unit
    }


}
