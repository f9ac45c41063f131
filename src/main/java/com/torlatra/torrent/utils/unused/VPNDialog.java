/*
 * A title-less dialog fragment shows a title, a message and three buttons, with all five texts
 * taken from the arguments bundle. Each button calls the matching ActionListener method, if one is
 * set, and then dismisses the dialog. Dismissing calls DismissListener. Both listeners are package
 * fields that the caller sets directly.
 */
package com.torlatra.torrent.utils.unused;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.torlatra.torrent.R;

public class VPNDialog extends DialogFragment {
    DismissListener dismissListener;
    ActionListener actionListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before content is set, which is why this runs right
        // after creation and before the view is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
        // Not attached here; the fragment attaches the returned view itself.
        View root = inflater.inflate(R.layout.vpn_dialog, container, false);
		return root;
	}

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Nothing sets the listeners again when the system recreates the dialog.
        if (dismissListener != null) {
            dismissListener.dismissed();
        }
        super.onDismiss(dialog);
    }

    @Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// The arguments must be set, or this line throws; a missing key only yields null text.
		Bundle args = getArguments();
		
		String title = args.getString("title");
		String text = args.getString("text");
        String firstButtonText = args.getString("firstButtonText");
        String secondButtonText = args.getString("secondButtonText");
        String thirdButtonText = args.getString("thirdButtonText");

        TextView titleTextView = (TextView)view.findViewById(R.id.title);
        TextView textTextView = (TextView)view.findViewById(R.id.text);
        Button firstButton = (Button)view.findViewById(R.id.firstAction);
        Button secondButton = (Button)view.findViewById(R.id.secondAction);
        Button thirdButton = (Button)view.findViewById(R.id.thirdAction);

        titleTextView.setText(title);
        textTextView.setText(text);
        firstButton.setText(firstButtonText);
        secondButton.setText(secondButtonText);
        thirdButton.setText(thirdButtonText);

        // The listener runs before dismiss, so the action comes ahead of the DismissListener call
        // in onDismiss.
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onFirstAction();
                }
                dismiss();

            }
        });

        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onSecondAction();
                }
                dismiss();
            }
        });

        thirdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onThirdAction();
                }
                dismiss();
            }
        });
	}

    public interface DismissListener{
        public void dismissed();
    }

    public interface ActionListener{
        public void onFirstAction();
        public void onSecondAction();
        public void onThirdAction();
    }
}
