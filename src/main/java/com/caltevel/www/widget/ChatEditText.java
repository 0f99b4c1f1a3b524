/*
 * An EditText whose context-menu handling calls the empty hooks onCut and onCopy after the default
 * cut or copy has run and passes back the default result, so a subclass can react by overriding
 * them.
 */
package com.caltevel.www.widget;

import android.os.Handler;
import android.widget.EditText;

public class ChatEditText extends EditText {
    private Handler handler;

    public void onCut() {

    }

    public void onCopy() {

    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consume = super.onTextContextMenuItem(id);
        switch (id) {
        case android.R.id.cut:
            onCut();
            break;
        case android.R.id.copy:
            onCopy();
            break;
        }
        return consume;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    protected ChatEditText() {
        super(null);
    }
}
