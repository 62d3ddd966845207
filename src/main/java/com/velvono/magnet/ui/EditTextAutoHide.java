/*
 * A single-line search field that hides itself. Each text change passes the text to the change
 * callback. A keyboard search, done or go action, a key-down event, or onClickSearch passes the
 * text to the done callback and then hides the field. Callbacks get a Bundle with the text under
 * "search", and they run only while the field is visible. Hiding also hides mSameVisible and the
 * soft keyboard and clears the text. The back key hides the field before any other handling.
 */
package com.velvono.magnet.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.velvono.magnet.common.RunnableBundle;
import com.velvono.magnet.common.Utils;

/** 自动隐藏 的搜索栏 */
public class EditTextAutoHide extends EditText {

    private RunnableBundle mOnSearchDone;
    private RunnableBundle mOnSearchChange;
    /**
     * A companion view that is shown and hidden together with this field.
     */
    public View mSameVisible;

    public EditTextAutoHide(Context context) {
        super(context);
        addEditorActionListener();
    }

    public EditTextAutoHide(Context context, AttributeSet attrs) {
        super(context, attrs);
        addEditorActionListener();
    }

    public EditTextAutoHide(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addEditorActionListener();
    }

    public void setOnSearchDone(RunnableBundle runnable) {
        mOnSearchDone = runnable;
    }

    public void setOnSearchChange(RunnableBundle runnable) {

        mOnSearchChange = runnable;
    }

    /**
     * Every constructor calls this, so all instances get the same search key action, single line
     * and listeners.
     */
    private void addEditorActionListener() {
        this.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        this.setInputType(InputType.TYPE_CLASS_TEXT);
        setSingleLine(true);
        this.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This fires on every edit, including the text being cleared in showSearch, but
                // onSearch only calls back while the field is visible.
                onSearch(mOnSearchChange);
            }
        });

        setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Reacts to the keyboard's done, go or search action, or to a key pressed down.
                // Returning false lets the default editor handling still run.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN)
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The callback runs before hiding because hiding clears the text, which would
                    // otherwise hand it an empty string.
                    onSearch(mOnSearchDone);
                    showSearch(false);
                }
                return false;
            }
        });
    }

    public void onClickSearch() {
        onSearch(mOnSearchDone);
        showSearch(false);
    }

    private void onSearch(RunnableBundle run) {
        Bundle b = new Bundle();
        b.putString("search", getText().toString());
        // A missing callback or a field that is not visible means nothing runs.
        if (run != null && getVisibility() == View.VISIBLE) {
            run.run(b);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed only when the field was visible. Otherwise the normal key handling
            // runs.
            if (showSearch(false)) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    public void show() {
        showSearch(true);
    }

    public boolean hide() {
        return showSearch(false);
    }

    /**
     * @return Is Visible before?
     */
    private boolean showSearch(boolean show) {
        boolean result = false;
        if (show) {
            setVisibility(View.VISIBLE);
            Utils.setGone(mSameVisible, false);
            // Focus is requested before the soft keyboard is shown, so the keyboard targets this
            // field.
            requestFocus();
            Utils.showSoftInput(getContext(), this);
        } else {
            // The return value is true only when the field was visible before this call.
            if (getVisibility() == View.VISIBLE) {
                result = true;
                Utils.setGone(this, true);
                Utils.setGone(mSameVisible, true);
                Utils.hideSoftInput(getContext(), this);
            }
            // The text is cleared even if the field was already hidden, so it always reopens
            // empty.
            setText("");
            setSelection(0);
        }
        return result;
    }

}
