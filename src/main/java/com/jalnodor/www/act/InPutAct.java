/*
 * Collects one line of text and returns it to the caller. The title comes from the "title" extra,
 * or a default when that extra is absent. The right title button "完成" refuses empty input;
 * otherwise it returns the text under "txt" with result code 0 and closes.
 */
package com.jalnodor.www.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;

/***
 * @className: InPutAct
 * @description: 编辑内容
 */
@ContentView(R.layout.act_input)
public class InPutAct extends BaseAct {
    @ViewID(R.id.in_txt)
    EditText in_txt;

    @Override
    public void things(View view) {

    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // Only a missing "title" extra gives the default title; an empty string is used as given.
        if (getIntent().getStringExtra("title") != null) {
            setTitle(getIntent().getStringExtra("title"));
        } else {
            setTitle("输入内容");
        }
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        getRightA().setText("完成");
        getRightA().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input keeps the screen open with a toast, so the caller never receives an
                // empty "txt".
                if (in_txt.getText().toString().equals("")) {
                    showToast("请输入内容");
                } else {
                    String txt = in_txt.getText().toString();
                    Intent intent = new Intent();
                    intent.putExtra("txt", txt);
                    // The text goes back with result code 0 under the "txt" key.
                    setResult(0, intent);
                    finish();
                }
            }
        });
    }
}
