package com.torlatra.torrent;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * The three-button VPN prompt whose pieces stand in VPNDialog$1, $2 and $3: the positive,
 * negative and neutral buttons run the host's VpnListener, then close the dialog. Title, text and
 * button labels come from the arguments, under the keys utils.unused.VPNDialog reads. The
 * listeners are those classes rather than anonymous ones, whose class files would take their names.
 */
public class VPNDialog extends DialogFragment {

    VpnListener vpn;

    public interface VpnListener {
        void onPositive();

        void onNegative();

        void onNeutral();
    }

    /**
     * The host activity answers the buttons.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        vpn = (VpnListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.vpn_dialog, container, false);
        Bundle args = getArguments();
        ((TextView) root.findViewById(R.id.title)).setText(args.getString("title"));
        ((TextView) root.findViewById(R.id.text)).setText(args.getString("text"));
        bind(root, R.id.firstAction, args.getString("firstButtonText"), new VPNDialog$1(this));
        bind(root, R.id.secondAction, args.getString("secondButtonText"), new VPNDialog$2(this));
        bind(root, R.id.thirdAction, args.getString("thirdButtonText"), new VPNDialog$3(this));
        return root;
    }

    private void bind(View root, int id, String text, View.OnClickListener listener) {
        Button button = root.findViewById(id);
        button.setText(text);
        button.setOnClickListener(listener);
    }
}
