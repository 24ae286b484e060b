/*
 * Dialog fragment showing the upload_anket layout with a progress bar scaled to progressMax and
 * started at 1.
 */
package app.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import solrato.iTaxi.taxi068.R;

public final class UploadFragment extends androidx.fragment.app.DialogFragment {
    public UploadFragment() {super();}

    /**
     * Null until onCreateView inflates the layout.
     */
    public ProgressBar progressBar;

    /**
     * Read once in onCreateView, so changing it later does not rescale the bar.
     */
    public int progressMax = 100;
    public String progressLabel = "";


    @Override
    public final void onStart() {
        super.onStart();
        getDialog().getWindow();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upload_anket, container, false);
        progressBar = view.findViewById(R.id.d_pb);
        progressBar.setMax(progressMax);
        progressBar.setProgress(1);

        return view;
    }
}
