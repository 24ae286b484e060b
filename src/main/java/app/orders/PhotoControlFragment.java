/*
 * Runs a photo-control step that lists photo tasks parsed from an XML task list and attaches a
 * picture to each. Tapping a row stores selectedPosition and asks MainActivity to show dialog 26.
 * A later successful result with request code 5 reads the picture path saved under the FotoURL
 * preference, then rotates, scales and recompresses the picture into the cache directory. It
 * stores the new path and a thumbnail on the selected task. The footer buttons route to
 * onButtonClick, which submits or discards by the tag setupButton gave them. onAttach must run
 * first, since everything uses the stored activity.
 */
package app.orders;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import solrato.iTaxi.driver.MainActivity;
import solrato.iTaxi.driver.iButtonN1;
import solrato.iTaxi.taxi068.R;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class PhotoControlFragment extends Fragment {
    public View rootView = null;
    public Activity activity = null;
    /**
     * Task items, each a PhotoItem: code and title come from the task list, description holds the
     * saved picture path and image holds its thumbnail.
     */
    public ArrayList<Object> photos = new ArrayList<>();
    public PhotoAdapter photoAdapter = null;
    /**
     * Batch id written on every queued picture; replaced by the task list's UUID attribute when
     * that attribute is non-empty.
     */
    public String uuid = generateUuid();
    /**
     * Row whose picture is expected next; -1 until a row is tapped.
     */
    public int selectedPosition = -1;
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row index is stored before the dialog is shown, so the picture result is applied
            // to the row just tapped.
            try {
                PhotoControlFragment.this.selectedPosition = position;
                ((MainActivity) PhotoControlFragment.this.activity).showDialog(26);
            } catch (Exception e) {
                Log.e("iTaxi_Foto", e.getMessage());
            }
        }
    };

    /**
     * Tag 1 (left button) submits and tag 2 (centre button) discards. Any other tag does nothing
     * here, such as the right button's 200 or the -1 given when file sending is off.
     */
    public final void onButtonClick(View view) {
        iButtonN1 button = (iButtonN1) view;
        Log.d("iTaxi_Foto", new StringBuilder("Нажата кнопка=>").append(button.tag).toString());
        if (button.tag == 1) {
            // Validation runs first: if any task still has an empty path, a toast is shown and
            // nothing is queued, so no picture is queued unless every task has one.
            for (int i = 0; i < this.photos.size(); i++) {
                PhotoItem photoItem = (PhotoItem) this.photos.get(i);
                if (photoItem.description.equals("")) {
                    Toast.makeText(this.activity, R.string.AlarmFoto1, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            OrderDraft orderDraft = null;
            // Each picture becomes an OrderDraft row reusing its fields: to holds the file path,
            // note the batch uuid, comment the session key and price the task code. A failing
            // insert is logged and the loop goes on with the next picture.
            for (int i = 0; i < this.photos.size(); i++) {
                PhotoItem photoItem2 = (PhotoItem) this.photos.get(i);
                try {
                    orderDraft = new OrderDraft();
                    orderDraft.status = "photo_control";
                    orderDraft.to = photoItem2.description;
                    orderDraft.note = this.uuid;
                    orderDraft.comment = AppUtils.sessionKey;
                    orderDraft.price = photoItem2.code;

                    ((MainActivity) this.activity).database.addSendFile(orderDraft);
                } catch (Exception e) {
                    Log.e("iTaxi_Foto", new StringBuilder("Ошибка :").append(e.getMessage()).toString());
                    Log.e("iTaxi_Foto", "PathFile:" + orderDraft.to
                            + " UUID:" + orderDraft.note + " IDDevice:"
                            + orderDraft.comment + " OrderID:" + orderDraft.price);
                }
            }
            ((MainActivity) this.activity).typeVisible = -1;
            ((MainActivity) this.activity).cancelPending();
        } else if (button.tag == 2) {
            // Discard deletes each saved file; File.delete reports failure by returning false
            // rather than throwing, for example for a missing path.
            for (int i = 0; i < this.photos.size(); i++) {
                PhotoItem photoItem = (PhotoItem) this.photos.get(i);
                try {
                    new File(photoItem.description).delete();
                } catch (Exception e) {
                    Log.e("iTaxi_Foto", "Ошибка :" + e.getMessage());
                }
            }
            ((MainActivity) this.activity).typeVisible = -1;
            ((MainActivity) this.activity).cancelPending();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with request code 5 is handled; anything else is ignored.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            try {
                // With no row tapped, selectedPosition is -1 and this throws, which the catch
                // below logs.
                PhotoItem photoItem = (PhotoItem) this.photos.get(this.selectedPosition);
                // The picture is located through the path of the URI stored under the FotoURL
                // preference, not through the returned Intent.
                Uri tempFile = android.net.Uri.parse(PreferenceManager.getDefaultSharedPreferences(this.activity).getString("FotoURL", ""));
                File file = new File(tempFile.getPath());
                android.media.ExifInterface ei = new android.media.ExifInterface(tempFile.getPath());
                int orientation = ei.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                options.inPurgeable = true;
                Bitmap bitmap = BitmapFactory.decodeFile(tempFile.getPath(), options);

                // Only the three pure rotations are corrected; a missing or other EXIF orientation
                // leaves the bitmap as decoded.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap = rotateBitmap(bitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap = rotateBitmap(bitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bitmap = rotateBitmap(bitmap, 270);
                        break;
                }

                Bitmap bitmap1;
                // Landscape goes to 800x600, and portrait or square goes to 600x800, whatever the
                // exact aspect ratio. For example, a 4000x3000 photo becomes 800x600 and a
                // 3000x4000 one becomes 600x800.
                if (bitmap.getWidth() > bitmap.getHeight()) {
                    bitmap1 = Bitmap.createScaledBitmap(bitmap, 800, 600, false);
                } else {
                    bitmap1 = Bitmap.createScaledBitmap(bitmap, 600, 800, false);
                }
                // The list thumbnail is a fixed 200x200 copy of the scaled picture.
                photoItem.image = Bitmap.createScaledBitmap(bitmap1, 200, 200, false);
                java.io.ByteArrayOutputStream byteArrayOutputStream = new java.io.ByteArrayOutputStream();
                bitmap1.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
                // A random UUID name in the cache directory keeps each retake from overwriting an
                // earlier file.
                String randomFile = java.util.UUID.randomUUID().toString();
                String fileOutput = this.activity.getCacheDir().getAbsoluteFile() + "/" + randomFile + ".jpeg";
                java.io.FileOutputStream fos = new java.io.FileOutputStream(fileOutput);
                try {
                    byteArrayOutputStream.writeTo(fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
                // The path is set only after the file is written, so a failed write leaves the
                // task's previous path in place.
                photoItem.description = fileOutput;
                // The scaled bitmap is recycled only after both the thumbnail and the JPEG have
                // been produced from it.
                bitmap1.recycle();
                this.photoAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                Log.e("iTaxi_Foto", "Ошибка конвертации фото:" + e.getMessage());
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent,
                                   Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.form_foto_control, parent, false);
        // Left submits with tag 1, centre closes with tag 2, and right gets tag 200 with the
        // external map name as its label.
        setupButton(1, 1, R.drawable.a7b, getResources().getString(R.string.Take));
        setupButton(2, 2, R.drawable.a4b, getResources().getString(R.string.Close));
        setupButton(3, 200, R.drawable.map_bm, ((MainActivity) this.activity).getExternalMapName());
        ((iButtonN1) this.rootView.findViewById(R.id.RigthButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PhotoControlFragment.this.onButtonClick(view);
            }
        });

        ((iButtonN1) this.rootView.findViewById(R.id.CenterButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PhotoControlFragment.this.onButtonClick(view);
            }
        });

        iButtonN1 button_left = (iButtonN1) this.rootView.findViewById(R.id.LeftButton);
        button_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PhotoControlFragment.this.onButtonClick(view);
            }
        });
        SharedPreferences sharedPref = this.activity.getSharedPreferences("iTaxi", Context.MODE_MULTI_PROCESS);
        String FotoServerPort = sharedPref.getString("PortSendFile", "");
        // A PortSendFile value of "0" disables submitting: the left button is blanked and given
        // tag -1, which onButtonClick ignores.
        if (FotoServerPort.equals("0")) {
            Toast.makeText(this.activity, R.string.AlarmFoto2, Toast.LENGTH_LONG).show();
            button_left.tag = -1;

            iButtonN1 button = (iButtonN1) this.rootView.findViewById(R.id.LeftButton);
            if (button != null) {
                button.setTextAndIcon("", 0);
                button.tag = -1;
            }
        }
        ListView listView = null;
        // The task list is taken from the TaskFotoControl preference first, then from database
        // config 5, then from a built-in list holding a single task with ID 1.
        String tasks = PreferenceManager.getDefaultSharedPreferences(this.activity).getString("TaskFotoControl", "");
        if (tasks.equals("")) {
            tasks = ((MainActivity) this.activity).database.getConfig(5);
            if (tasks.equals(""))
                tasks = new StringBuilder("<mdv ver=\"1\" command=\"fotocontrol\" UUID=\"\"><Task ID=\"1\" Name=\"")
                        .append(getString(R.string.AlarmFoto5)).append("\" /></mdv>").toString();
        }
        // Cleared before parsing so a re-created view does not keep tasks from an earlier parse.
        this.photos.clear();

        try {
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(tasks));
            Document xmlDocument = null;

            try {
                xmlDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
            } catch (SAXException | IOException | ParserConfigurationException e) {
                e.printStackTrace();
            }

            // an unparsable task list leaves the photo list empty
            if (xmlDocument != null) {
                Node nodeElement = xmlDocument.getDocumentElement();
                // A missing UUID, ID or Name attribute makes getNamedItem return null and throws.
                // The outer catch logs it, keeping only the tasks added before that point.
                this.uuid = nodeElement.getAttributes().getNamedItem("UUID").getNodeValue();
                if (this.uuid.equals("")) {
                    this.uuid = generateUuid();
                }
                NodeList cNode = nodeElement.getChildNodes();
                for (int i = 0; i < cNode.getLength(); i++) {
                    Node n = cNode.item(i);
                    // Whitespace text and other non-element children are skipped; each element
                    // child becomes one task.
                    if (n.getNodeType() != Node.ELEMENT_NODE) continue;
                    PhotoItem photoItem = new PhotoItem();
                    photoItem.code = n.getAttributes().getNamedItem("ID").getNodeValue();
                    photoItem.title = n.getAttributes().getNamedItem("Name").getNodeValue();
                    this.photos.add(photoItem);
                }
            }
        } catch (Exception e) {
            Log.e("iTaxi_Foto", "Ошибка:" + e.getMessage());
        }

        Log.d("iTaxi_Foto", "FRAGMENT CREATE");
        // Restores each task's path and thumbnail from the keys ImagePath and ImagePrev suffixed
        // with its code; a task without saved values gets null for both.
        if (savedInstanceState != null) {
            Log.d("iTaxi_Foto", "FRAGMENT CREATE savedInstanceState!=null");
            for (int i = 0; i < this.photos.size(); i++) {
                PhotoItem photoItem = (PhotoItem) this.photos.get(i);
                try {
                    photoItem.description = savedInstanceState.getString(new StringBuilder("ImagePath").append(photoItem.code).toString());
                    Bitmap bitmap = (Bitmap) savedInstanceState.getParcelable(new StringBuilder("ImagePrev").append(photoItem.code).toString());
                    photoItem.image = bitmap;
                } catch (Exception e) {
                }
            }
        }
        listView = (ListView) this.rootView.findViewById(R.id.listView_foto_control);
        // The adapter shares the photos list, so later changes to items appear after
        // notifyDataSetChanged.
        this.photoAdapter = new PhotoAdapter(this.activity, this.photos);
        listView.setAdapter(this.photoAdapter);
        listView.setOnItemClickListener(this.itemClickListener);
        return this.rootView;
    }

    /**
     * Returns a random UUID with its four dashes removed, leaving 32 hex characters. The loop can
     * test m > 0 because a UUID string never begins with a dash, and indexOf returns -1 once none
     * remain.
     */
    public static String generateUuid() {
        String s = java.util.UUID.randomUUID().toString();
        StringBuilder m1 = new StringBuilder(s);
        int m = m1.indexOf("-");
        while (m > 0) {
            m1.deleteCharAt(m);
            m = m1.indexOf("-");
        }
        return m1.toString();
    }

    /**
     * Returns a new filtered bitmap rotated by the given angle; a 90 or 270 degree turn swaps
     * width and height.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * t picks the left, centre or right button (1, 2, 3), d becomes its tag, b its icon and s its
     * text. Any other t, or a missing view, does nothing.
     */
    public final void setupButton(int t, int d, int b, String s) {
        iButtonN1 ib = null;
        if (t == 1)
            ib = (iButtonN1) this.rootView.findViewById(R.id.LeftButton);
        if (t == 2)
            ib = (iButtonN1) this.rootView.findViewById(R.id.CenterButton);
        if (t == 3)
            ib = (iButtonN1) this.rootView.findViewById(R.id.RigthButton);

        if (ib != null) {
            ib.setTextAndIcon(s, b);
            ib.tag = d;
        }
    }

    @Override
    public final void onAttach(Activity activity1) {
        super.onAttach(activity1);
        // Kept for the MainActivity casts used throughout; it is set before onCreateView runs.
        this.activity = activity1;
    }

    @Override
    public final void onDestroy() {
        // Detaches every child of the root view's parent, so the parent does not keep this
        // fragment's layout after destruction.
        ViewGroup viewGroup = (ViewGroup) this.rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeAllViews();
        }
        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
