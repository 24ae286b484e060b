package solrato.iTaxi.driver;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import solrato.iTaxi.taxi068.R;

/**
 * Shows the server's text for a questionnaire result in place of the form. FormAnket passes the
 * result under "result" and the text under "msg".
 */
public class AnketMsg extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.anket_msg, container, false);
        TextView text = (TextView) rootView.findViewById(R.id.anket_msg_text);
        text.setText(getArguments().getString("msg"));
        return rootView;
    }
}
