/*
 * Validates a contact field and submits user feedback. isContactWay accepts a value that passes
 * either the email check or the mobile number check. submitFeedback turns on loading and posts the
 * feedback type, contact value and text. On success it sets feedbackMld to true for observers.
 */
package iot.moershu.com.vm

import androidx.lifecycle.MutableLiveData
import iot.moershu.com.commonlib.base.CommonFormatCallBack
import iot.moershu.com.commonlib.base.BaseViewModel
import iot.moershu.com.commonlib.utils.VerifyUtils
import iot.moershu.com.datalib.api.Api
import iot.moershu.com.datalib.net.HttpRequestManager

class FeedbackVm : BaseViewModel() {

    val feedbackMld = MutableLiveData<Boolean>()

    /**
     * A value passes if either check succeeds, so an email or a phone number is valid.
     */
    fun isContactWay(account: String): Boolean {
        return VerifyUtils.isEmail(account) || VerifyUtils.isMobileNumber(account)
    }

    /**
     * No validation happens here, so callers check the contact value with isContactWay first.
     */
    fun submitFeedback(type: Int, phone: String, content: String) {
        showLoading(true)
        val param = HashMap<String, Any>()
        param["type"] = type
        param["phone"] = phone
        param["content"] = content

        HttpRequestManager.postRequest(
            Api.SUBMIT_FEEDBACK,
            param,
            object : CommonFormatCallBack<Any>(this) {
                override fun onSuccess(data: Any?) {
                    super.onSuccess(data)
                    feedbackMld.value = true
                }

            }
        )
    }
}
