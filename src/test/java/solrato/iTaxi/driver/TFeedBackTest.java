package solrato.iTaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import solrato.iTaxi.taxi068.R;

@RunWith(RobolectricTestRunner.class)
public class TFeedBackTest {
    // The menu opens the screen; it binds SolratoService (65530 with replyTo, then 2002) and hands
    // back the feedback XML with RESULT_OK, which the main screen sends to the server.
    @Test
    public void sendReturnsFeedbackXml() {
        ServiceRecorder service = new ServiceRecorder();
        RecordingActivity main = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        main.handleMenuItem(11);
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        service.messages.clear();
        TFeedBack form = Robolectric.buildActivity(TFeedBack.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(65530, service.messages.get(0).what);
        assertTrue(service.replyTo != null);
        assertEquals(2002, service.messages.get(1).arg1);

        ((EditText) form.findViewById(R.id.email_feedback)).setText("d@taxi.example");
        ((EditText) form.findViewById(R.id.message_feedback)).setText("Нет <связи>");
        form.findViewById(R.id.iButton1).performClick();
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("<mdv ver=\"1\" command=\"feedback\" ><email>d@taxi.example</email><msg>Нет &lt;связи&gt;</msg></mdv>",
                shadowOf(form).getResultIntent().getStringExtra("SetXML"));
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertEquals(shadowOf(form).getResultIntent().getStringExtra("SetXML"), main.sent.get(main.sent.size() - 1));
    }

    @Test
    public void emptyMessageStaysOpen() {
        new ServiceRecorder();
        TFeedBack form = Robolectric.buildActivity(TFeedBack.class).setup().get();
        form.findViewById(R.id.iButton1).performClick();
        assertFalse(form.isFinishing());
    }
}
