/*
 * A feedback form that fills in the user's contact details, counts the typed characters, tracks a
 * category chosen in a radio group and submits everything through FeedbackVm. The radio listener
 * keeps selectedType current. On submit, clickResponse reads both fields, checks them and calls
 * vm.submitFeedback. The screen closes only when feedbackMld later emits true, so a submission and
 * its result are decoupled through the view model.
 */
package iot.moershu.com.ui.mine

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import com.xb.viewlib.widget.InputEditText
import iot.moershu.com.R
import iot.moershu.com.commonlib.base.BaseActivity
import iot.moershu.com.datalib.utils.GlobalInfoManager
import iot.moershu.com.vm.FeedbackVm

/**
 * @Description: 意见反馈
 */


class ActivityForFeedback : BaseActivity<FeedbackVm>() {

    override fun loadLayoutRes(): Int = R.layout.activity_for_feedback

    override fun initData() {
        super.initData()
        setDarkStatusBar(false)
    }

    @SuppressLint("SetTextI18n")
    override fun initUi() {
        super.initUi()
        setToolBarBg(R.color.al_47a6ff)
        setTitle(R.string.me_text_for_feedback)
        setLeft1Content("", R.drawable.al_closestool_btn_back)
        // Prefill runs only when a user is stored, and phone wins over email. If both are empty,
        // the contact field stays blank and focus is not moved. setSelection puts the cursor at
        // the end, so an 11-character phone leaves it at index 11. Focus then moves to the content
        // box so typing goes straight to the feedback.
        GlobalInfoManager.user?.let {
            if (!it.phone.isNullOrEmpty()) {
                findViewById<InputEditText>(R.id.et_contact_way_frame_for_feedback).apply {
                    setText(it.phone)
                    setSelection(it.phone!!.length)
                }
                findViewById<EditText>(R.id.et_content_frame_for_feedback).requestFocus()
            } else if (!it.email.isNullOrEmpty()) {
                findViewById<InputEditText>(R.id.et_contact_way_frame_for_feedback).apply {
                    setText(it.email)
                    setSelection(it.email!!.length)
                }
                findViewById<EditText>(R.id.et_content_frame_for_feedback).requestFocus()
            }
        }

        findViewById<EditText>(R.id.et_content_frame_for_feedback).addTextChangedListener(object :
            TextWatcher {
            // The counter re-reads the content field after every edit, so 37 characters shows
            // "37/200". This text does not itself cap the input.
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.tv_input_num_for_feedback).text =
                    "${findViewById<EditText>(R.id.et_content_frame_for_feedback).text.length}/200"
            }

            override fun beforeTextChanged(s: CharSequence?,
                start: Int,
                count: Int,
                after: Int) {
            }

            override fun onTextChanged(s: CharSequence?,
                start: Int,
                before: Int,
                count: Int) {
            }

        })
    }

    override fun subscribeEvents() {
        vm.feedbackMld.observe(this, Observer {
            // Only a true value acts; false leaves the form filled so the user can submit again.
            if (it) {
                playToast(resources.getString(R.string.me_text_for_submit_successfully))
                finish()
            }
        })
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_submit_btn_for_feedback).setOnClickListener(this)
        findViewById<RadioGroup>(R.id.rg_select_container_for_feedback).setOnCheckedChangeListener(
            object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                    // Category codes are device question 1 and app 2, and any other checked id
                    // maps to 3. Before the first check change, selectedType keeps its initial 1.
                    when (checkedId) {
                        R.id.rb_device_question_for_feedback -> {
                            selectedType = 1
                        }
                        R.id.rb_app_for_feedback -> {
                            selectedType = 2
                        }
                        else -> {
                            selectedType = 3
                        }
                    }
                }
            })
    }

    override fun clickResponse(view: View) {
        when (view) {
            findViewById<TextView>(R.id.tv_submit_btn_for_feedback) -> {
                // Both values are trimmed, so content made only of spaces counts as empty below.
                val contactWay =
                    findViewById<InputEditText>(R.id.et_contact_way_frame_for_feedback).text
                        .toString().trim()
                val contentText =
                    findViewById<EditText>(R.id.et_content_frame_for_feedback).text
                        .toString().trim()
                // The contact check runs first, so when both fields are bad only the contact-error
                // toast appears.
                if (!vm.isContactWay(contactWay)) {
                    playToast(resources.getString(R.string.me_text_for_contact_way_error_remind))
                    return
                }
                if (TextUtils.isEmpty(contentText)) {
                    playToast(resources.getString(R.string.me_text_for_input_feedback))
                    return
                }
                // The category code and the trimmed texts go to the view model. The activity does
                // not finish here but waits for feedbackMld.
                vm.submitFeedback(selectedType, contactWay, contentText)
            }
        }
    }

    /**
     * Category code sent with the feedback, kept in step with the radio mapping in initListener.
     */
    private var selectedType = 1
}
