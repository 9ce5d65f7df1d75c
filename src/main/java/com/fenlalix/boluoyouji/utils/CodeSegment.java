/*
 * Input helpers. hideSoftKeyBoard dismisses the soft keyboard for a view's window. getTextWatcher
 * builds a watcher that updates a count/limit label and trims any text beyond a character limit.
 * The caller must still attach the returned watcher with addTextChangedListener.
 */
package com.fenlalix.boluoyouji.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 涵盖各种常见代码段的工具类
 */
public class CodeSegment {

    //隐藏虚拟键盘
    public static void hideSoftKeyBoard(View v) {
        // Any exception is swallowed, so a failed hide leaves the keyboard as it is.
        try {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }


    public static TextWatcher getTextWatcher(final EditText editText, final TextView tipTextView, final int num,String hint) {
        // The label starts at 0/num, for example 0/140, before any typing.
        if (tipTextView != null)
            tipTextView.setText("0/" + num);
        if (hint != null)
            editText.setHint(hint);
        TextWatcher mTextWatcher = new TextWatcher() {

            private CharSequence temp;// 变化后的文本
            private int editStart;// 光标开始位置
            private int editEnd;// 光标结束位置

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the changed text so that afterTextChanged can measure it.
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = editText.getSelectionStart();
                editEnd = editText.getSelectionEnd();
// 限制输入字符个数
                int number = num - temp.length();
                if (tipTextView != null)
                    tipTextView.setText(temp.length() + "/" + num);
                // Over the limit, characters just before the cursor are removed until the length
                // equals num. Example: with num 10 and a cursor at 12 after 12 characters, the
                // characters at indices 11 and then 10 are deleted.
                if (temp.length() > num) {
                    MyToast.showToast("最多输入" + num + "字！", editText.getContext());
                    while (s.length() > num) {
                        s.delete(editStart - 1, editEnd);
                        editStart--;
                        editEnd--;
                    }
                    // setText runs this watcher again. The text is now within the limit, so the
                    // second pass only updates the label.
                    editText.setText(s);
                    // Places the cursor at the end after the text is replaced.
                    editText.setSelection(s.length());
                }

            }
        };
        return mTextWatcher;
    }
}
