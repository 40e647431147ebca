/*
 * Builds a row of six equal boxes and lays an invisible numeric EditText over it, so taps and
 * typing go to the EditText while the boxes mirror its text. On each text change the watcher
 * copies one character per box, blanks the rest, and reports the code when the length reaches six.
 */
package iot.moershu.com.userlib.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Six boxes for a numeric verification code. A transparent EditText over the boxes takes the
 * input; each box shows one digit. The listener hears the code once all six digits are in.
 */
class VerificationCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    interface OnVcInputListener {
        fun onInputFinish(content: String)
    }

    private val density = resources.displayMetrics.density
    private val boxes = ArrayList<TextView>()
    private val editText = EditText(context)
    private var onVcInputListener: OnVcInputListener? = null

    init {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        for (i in 0 until CODE_LENGTH) {
            val box = TextView(context)
            box.gravity = Gravity.CENTER
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
            box.setTextColor(Color.BLACK)
            box.background = GradientDrawable().apply {
                setStroke((1 * density).toInt(), BOX_COLOR)
                cornerRadius = 4 * density
            }
            // Width 0 with weight 1 splits the row evenly; each box is 48dp high with 5dp on each
            // side.
            val params = LinearLayout.LayoutParams(0, (48 * density).toInt(), 1f)
            params.leftMargin = (5 * density).toInt()
            params.rightMargin = (5 * density).toInt()
            row.addView(box, params)
            boxes.add(box)
        }
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        // The number input class asks for a numeric keyboard; the length filter caps the text at
        // six characters, cutting longer pasted text.
        editText.inputType = InputType.TYPE_CLASS_NUMBER
        editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(CODE_LENGTH))
        editText.background = null
        // Transparent text and highlight plus a hidden cursor keep the EditText itself from
        // showing; long click is off so no selection menu appears.
        editText.setTextColor(Color.TRANSPARENT)
        editText.highlightColor = Color.TRANSPARENT
        editText.isCursorVisible = false
        editText.isLongClickable = false
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                for (i in boxes.indices) {
                    // Text 123 fills boxes 0 to 2 and blanks boxes 3 to 5, so deleting a digit
                    // also clears its box.
                    boxes[i].text = if (i < s.length) s[i].toString() else ""
                }
                // Fires on each change that leaves six characters, so deleting the last digit and
                // typing another reports again.
                if (s.length == CODE_LENGTH) {
                    onVcInputListener?.onInputFinish(s.toString())
                }
            }
        })
        // Added after the row and filling the whole view, so it lies on top and receives the taps.
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setOnVcInputListener(listener: OnVcInputListener?) {
        onVcInputListener = listener
    }

    /**
     * True focuses the input and opens the keyboard; false takes the focus away and closes it.
     */
    fun setEtFocused(focused: Boolean) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (focused) {
            editText.requestFocus()
            // Focus is requested first because showSoftInput acts on the focused view.
            imm.showSoftInput(editText, 0)
        } else {
            editText.clearFocus()
            imm.hideSoftInputFromWindow(editText.windowToken, 0)
        }
    }

    companion object {
        private const val CODE_LENGTH = 6
        private const val BOX_COLOR = 0xFF47A6FF.toInt()
    }
}
