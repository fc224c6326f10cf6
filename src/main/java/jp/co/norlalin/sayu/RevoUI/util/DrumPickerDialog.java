/*
 * Shows a list of strings on a NumberPicker in a full-screen dialog without a title, and reports
 * the chosen index and string through Listener. The four-argument constructor keeps the list, the
 * starting index, an opaque context object and the listener in fields. show() copies the list into
 * the fragment arguments before showing, and onCreateDialog reads the list back from there to fill
 * the picker. Both buttons call the listener if one is set and then dismiss the dialog.
 */
package jp.co.norlalin.sayu.RevoUI.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;

import jp.co.norlalin.sayu.R;

public class DrumPickerDialog extends DialogFragment {

    /**
     * Passed back unchanged to both listener methods; the dialog never reads it.
     */
    private Object userContext;
    private String[] stringList;
    private int initialValue;

    private Listener listener;

    /**
     * An instance made this way has no listener or list fields, so its buttons only dismiss.
     */
    public DrumPickerDialog(){
    }

    @SuppressLint("ValidFragment")
    public DrumPickerDialog(String[] list ,int init_val, Object user_context, Listener l){
        stringList = list;
        initialValue = init_val;
        userContext = user_context;
        listener = l;
    }

    /**
     * The list has to be put into the arguments before showing, because onCreateDialog takes it
     * from there.
     */
    public void show(FragmentManager fm){
        Bundle args = new Bundle();
        args.putStringArray("list", stringList);
        setArguments(args);
        show(fm , "category_dlg");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // ダイアログの生成
        Dialog dialog = new Dialog(getActivity());
        // requestFeature has to come before setContentView, or the window rejects it.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_string_picker);

        final NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.numPicker);

        View ok = dialog.findViewById(R.id.buttonOK);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( listener != null) {
                    // The value lies in 0..length-1 and indexes stringList, the same array put
                    // into the arguments by show().
                    int val = picker.getValue();
                    listener.onClickOK(val , stringList[val],userContext);
                }
                dismiss();
            }
        });

        View cancel = dialog.findViewById(R.id.buttonCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( listener != null) {
                    listener.onClickCancel(userContext);
                }
                dismiss();
            }
        });


        // Reads from the arguments, which show() filled, so a dialog shown another way has no list
        // here.
        String[] ary = getArguments().getStringArray("list");

        // Blocking descendant focus stops the picker's text field from taking focus and opening
        // the keyboard.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // 表示する選択肢の最小値
        picker.setMinValue(0);

        // 表示する選択肢の最大値
        picker.setMaxValue(ary.length - 1);

        // The maximum is set first, so any initial index up to length-1 is accepted.
        picker.setValue(initialValue);

        // 表示する選択肢
        picker.setDisplayedValues(ary);

        // サイクリックスクロールの設定
        picker.setWrapSelectorWheel(false);

        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * ctx is the context object given to the constructor; onClickOK also gets the picked index and
     * its string.
     */
    public interface Listener {
        void onClickOK(int index, String text, Object ctx);
        void onClickCancel(Object ctx);
    }

}
