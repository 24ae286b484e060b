/*
 * Shows a driver questionnaire as a list, fetches it from the server and submits the answers.
 * Requests run through ActivationTask, whose replies come back to AnketHandler by ActionName. A
 * LoadQuestionnaire reply is cached under the AnketJSON preference, and reloadAnket rebuilds
 * app.items from that cache. submitAnket validates the items, uploads pending photos one per call
 * and finally sends SaveQuestionnaire. Each successful image reply calls submitAnket again, which
 * chains the steps together. A background thread pings the handler about once a second to enable
 * or disable the send button, and onActivityResult stores picked or captured photos in the item at
 * selectedPos.
 */
package solrato.iTaxi.driver;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import androidx.fragment.app.FragmentTransaction;

import app.orders.ActivationTask;
import app.orders.AnketItem;
import app.orders.OrderAddress;
import app.orders.UploadFragment;
import app.orders.AppUtils;

import solrato.iTaxi.taxi068.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views, the shared questionnaire id and the progress dialog, all reused across handler
 * callbacks. onAttach must run before onCreateView, because onCreateView reads activity to reach
 * the TMainClassApp that owns items.
 */
public class FormAnket extends Fragment
{
    /**
     * Loop flag for the check thread started in onCreateView; onDestroyView sets it to false so
     * the thread ends.
     */
    public Boolean running = true;
    public View rootView = null;
    public Activity activity = null;

    /**
     * Questionnaire id read from the UUIDAnket preference. It is sent with every ActivationTask
     * request and is part of saved photo file names. When it is empty, onCreateView starts no load
     * and asks the activity for fragment 1.
     */
    public String anketUuid = "";

    public AnketAdapter adapter = null;
    public TMainClassApp app = null;

    public SwipeRefreshLayout refreshLayout = null;
    /**
     * Index into app.items of the row that receives the next image in onActivityResult;
     * onSaveInstanceState keeps it under RowSelItemPos.
     */
    public int selectedPos=0;
    /**
     * Set by createImageFile to the absolute path of the file it creates.
     */
    public String photoPath="";

    /**
     * Non-null while a submission chain runs. submitAnket creates it only when null, and the
     * handler dismisses it and sets it back to null after a save reply or a failed image upload.
     */
    public UploadFragment progressDialog = null;

    /**
     * Receives ActivationTask replies and the check thread's ticks, and does all the fragment's UI
     * updates for them.
     */
    public AnketHandler handler = new AnketHandler();
    class AnketHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            // Every step is inside this try, so any exception is only logged and the message is
            // dropped. This covers a missing ActionName, which fails on equals, and views that are
            // not inflated yet.
            try {
                Log.e("iTaxi_Anket", "=>"+msg);
                // arg1 3 messages carry an ActionName and the reply text in MessageText. Only
                // those with arg2 10 are parsed. For other LoadQuestionnaire messages, only the
                // refresh spinner is stopped.
                if(msg.arg1== 3) {
                    if (msg.getData().getString("ActionName").equals("LoadQuestionnaire")) {
                        if(refreshLayout!=null) refreshLayout.setRefreshing(false);
                        if (msg.arg2 == 10) {
                            try {
                                // The reply must contain string fields result and err_txt. If
                                // either is missing, get throws JSONException, which is logged and
                                // ends handling of this message.
                                JSONObject reader = new JSONObject(msg.getData().getString("MessageText"));
                                String result = (String) reader.get("result");
                                String err_txt = (String) reader.get("err_txt");
                                Button send_anket = (Button) rootView.findViewById(R.id.send_anket);
                                // done and refine both carry a full questionnaire. The raw reply
                                // is cached under AnketJSON, and reloadAnket rebuilds the list
                                // from that cache, so the screen only ever shows what was cached.
                                if(result.equals("done") || result.equals("refine")) {
                                    //Сохраним анкету
                                    SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                                    ed.putString("AnketJSON", msg.getData().getString("MessageText"));
                                    ed.apply();
                                    ed.commit();

                                    reloadAnket();
                                }else if(result.equals("worked")){
                                    if(send_anket!=null) send_anket.setEnabled(false);
                                    String tmp_key = (String) reader.get("tmp_key");
                                    AppUtils.saveKey(activity, tmp_key);
                                    err_txt = getString(R.string.restat_app);
                                }else{
                                    if(send_anket!=null) send_anket.setEnabled(false);
                                }
                                if(!err_txt.equals("")){
                                    // AnketMsg is opened only when result differs from the
                                    // activity's statusText, which is updated first. Repeated
                                    // loads with the same status therefore open it only once.
                                    if(!((FormMainActivate)activity).statusText.equals(result)) {
                                        ((FormMainActivate) activity).statusText = result;
                                        // AnketMsg replaces whatever is in R.id.container and gets
                                        // result and msg as arguments.
                                        FragmentManager fragmentManager = getFragmentManager();
                                        Fragment fragment = new AnketMsg();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("result", result);
                                        bundle.putString("msg", err_txt);
                                        fragment.setArguments(bundle);
                                        fragmentManager.beginTransaction()
                                                .replace(R.id.container, fragment, "AnketMsg")
                                                .commit();
                                    }
                                }
                            } catch (JSONException e) {
                                Log.d("iTaxi_Anket", "JSON :" + e.getMessage());
                                return;
                            }
                        }
                    }
                    // Reply to the final save. Only done re-enables the send button, although the
                    // next check tick sets it again from isFormComplete.
                    if (msg.getData().getString("ActionName").equals("SaveQuestionnaire")) {
                        if (msg.arg2 == 10) {
                            try {
                                JSONObject reader = new JSONObject(msg.getData().getString("MessageText"));
                                String result = (String) reader.get("result");
                                String err_txt = (String) reader.get("err_txt");
                                Button send_anket = (Button) rootView.findViewById(R.id.send_anket);
                                if (result.equals("done")) {
                                    send_anket.setEnabled(true);
                                } else {
                                    send_anket.setEnabled(false);
                                }
                                // Advances the bar one last step and pauses 750 ms on the
                                // handler's thread so the full bar is visible before the dialog
                                // closes.
                                if(progressDialog!=null) {
                                    if(progressDialog.progressBar!=null)
                                        progressDialog.progressBar.setProgress(progressDialog.progressBar.getProgress() + 1);
                                    Thread.sleep(750);
                                    progressDialog.dismiss();
                                    progressDialog =null;
                                }
                                // Any non-empty err_txt, even on success, opens AnketMsg; unlike
                                // the load reply, there is no statusText check here.
                                if(!err_txt.equals("")){
                                    FragmentManager fragmentManager = getFragmentManager();
                                    Fragment fragment = new AnketMsg();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("result", result);
                                    bundle.putString("msg", err_txt);
                                    fragment.setArguments(bundle);
                                    fragmentManager.beginTransaction()
                                            .replace(R.id.container, fragment, "AnketMsg")
                                            .commit();
                                }
                            } catch (JSONException e) {
                                Log.d("iTaxi_Anket", "JSON :" + e.getMessage());
                                return;
                            }
                        }
                    }
                    // Reply to one image upload. On done, the server returns the FieldID it stored
                    // and the url of the stored image.
                    if (msg.getData().getString("ActionName").equals("ApplyImageQuestionnaire")) {
                        if (msg.arg2 == 10) {
                            try {
                                JSONObject reader = new JSONObject(msg.getData().getString("MessageText"));
                                String result = (String) reader.get("result");
                                String err_txt = (String) reader.get("err_txt");

                                if(result.equals("done")) {
                                    String field_id = (String) reader.get("FieldID");
                                    String url = (String) reader.get("url");
                                    //Поменяем значения
                                    for (int i=0;i<app.items.size();i++){
                                        if(app.items.get(i).fieldName.equals(field_id)){
                                            app.items.get(i).value=url;
                                            app.items.get(i).localPath="";
                                            break;
                                        }
                                    }
                                    submitAnket();
                                }else{
                                    // On failure the chain stops: the dialog closes and err_txt
                                    // appears in a Snackbar. The item keeps its localPath, so a
                                    // later submit uploads it again.
                                    if(progressDialog!=null) {
                                        progressDialog.dismiss();
                                        progressDialog =null;
                                    }
                                    Snackbar.make(rootView.findViewById(R.id.send_anket), err_txt, Snackbar.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                Log.d("iTaxi_Anket", "JSON :" + e.getMessage());
                                return;
                            }
                        }
                    }
                }
                //  Логика проверки и блокировки отправки анкеты..
                if (msg.arg1 == 12) {
                    // arg1 12 messages come from the check thread in onCreateView, about once a
                    // second.
                    Button send_anket = (Button) rootView.findViewById(R.id.send_anket);
                    if (send_anket != null) {
                        // Button state is reset from isFormComplete on every tick, replacing what
                        // the load and save replies set.
                        boolean ready = isFormComplete();
                        if (ready) send_anket.setEnabled(true);
                        else send_anket.setEnabled(false);
                    }
                }
            }catch (Exception e3){
                Log.e("iTaxi_Anket",e3.getMessage());
            }
        }
    }

    /**
     * Returns false at the first item that has optional 0 and an empty value, otherwise true; an
     * empty list gives true. An image item also counts as filled when it has an in-memory bitmap.
     * The header and footer from reloadAnket have optional 1, so they never block.
     */
    public final Boolean isFormComplete(){
        Bundle args = new Bundle();
        String long_msg  = getString(R.string.anket_writefield);
        for(int i=0; i<app.items.size(); i++){
            int res_id = getResources().getIdentifier(app.items.get(i).resName, "string", activity.getPackageName());
            String field_caption = app.items.get(i).caption;
            if (app.items.get(i).caption.equals("") && res_id != 0) {
                int resId = getResources().getIdentifier(app.items.get(i).resName, "string", activity.getPackageName());
                field_caption = getString(resId);
            }
            Log.e("iTaxi_Anket", "type:"+app.items.get(i).type+ " val:" + app.items.get(i).value + " local:"+app.items.get(i).localPath+" opt:"+app.items.get(i).optional);
            if(app.items.get(i).type.equals("image")) {
                if (app.items.get(i).value.equals("") && app.items.get(i).bitmap == null && (app.items.get(i).optional==0)) {
                    return false;
                }
            }else{
                if (app.items.get(i).value.equals("") && (app.items.get(i).optional==0)) {
                    return false;
                }
            }
        }
        return true;
    }

    public final void submitAnket(){
        Bundle args = new Bundle();
        String long_msg  = getString(R.string.anket_writefield);
        // Becomes the bar maximum: 1 plus one for each image item, whether pending or already
        // uploaded. Example: three image items give 4.
        int iterator = 1;
        for(int i=0; i<app.items.size(); i++){
            int res_id = getResources().getIdentifier(app.items.get(i).resName, "string", activity.getPackageName());
            String field_caption = app.items.get(i).caption;
            // An empty caption falls back to the string resource named by resName. getIdentifier
            // returns 0 when no such resource exists, and the empty caption is then kept.
            if (app.items.get(i).caption.equals("") && res_id != 0) {
                int resId = getResources().getIdentifier(app.items.get(i).resName, "string", activity.getPackageName());
                field_caption = getString(resId);
            }

            if(app.items.get(i).type.equals("image")) {
                iterator++;
                // Here an image counts as filled by value or localPath; the bitmap does not count,
                // unlike in isFormComplete.
                if (app.items.get(i).value.equals("") && app.items.get(i).localPath.equals("") && app.items.get(i).optional==0) {
                    String msg = long_msg.replace("@P1",  field_caption);
                    Snackbar.make(rootView.findViewById(R.id.AnketListView), msg, Snackbar.LENGTH_LONG).show();
                    return;
                }
            }else{
                if (app.items.get(i).value.equals("") && app.items.get(i).optional==0) {
                    String msg = long_msg.replace("@P1",  field_caption);
                    Snackbar.make(rootView.findViewById(R.id.AnketListView), msg, Snackbar.LENGTH_LONG).show();
                    return;
                }
            }
        }

        // A dialog still open from an earlier call in the same chain is reused, so its bar and
        // label keep growing across uploads.
        if(progressDialog==null) {
            progressDialog = new UploadFragment();
            progressDialog.progressMax = iterator;
            // progressMax is always set; the bar itself is updated only if it already exists.
            if (progressDialog.progressBar != null) progressDialog.progressBar.setMax(iterator);
            progressDialog.setCancelable(false);
            if(progressDialog.getDialog()!=null) progressDialog.getDialog().setCancelable(false);
            progressDialog.setStyle(1, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
            String progress_tag = "send_anket";
            // Any fragment still attached under the send_anket tag is removed before showing the
            // new one, so only one progress dialog is up.
            androidx.fragment.app.Fragment frag = ((FormMainActivate)activity).getSupportFragmentManager().findFragmentByTag(progress_tag);
            if (frag != null && frag.isAdded()) {
                androidx.fragment.app.FragmentManager fm = ((FormMainActivate)activity).getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(frag);
                ft.commit();
            }
            progressDialog.show(((FormMainActivate)activity).getSupportFragmentManager(), progress_tag);
        }

        // Second pass: finds the first image whose local file still needs uploading. For non-image
        // items it repeats the required-value check and stops silently if one is empty.
        for(int i=0; i<app.items.size(); i++){
            int res_id = getResources().getIdentifier(app.items.get(i).resName, "string", activity.getPackageName());
            String field_caption = app.items.get(i).caption;
            if (app.items.get(i).caption.equals("") && res_id != 0) {
                int resId = getResources().getIdentifier(app.items.get(i).resName, "string", activity.getPackageName());
                field_caption = getString(resId);
            }

            if(app.items.get(i).type.equals("image")) {
                if (!app.items.get(i).localPath.equals("")) {
                        if(progressDialog!=null && progressDialog.isAdded()) {
                            if (progressDialog.progressBar != null)
                                progressDialog.progressBar.setProgress(progressDialog.progressBar.getProgress() + 1);
                            // Each new step is put in front of the label, so the latest action
                            // appears at the top.
                            progressDialog.progressLabel = getString(R.string.anket_send_image).replace("@P1", field_caption)+"\n"+progressDialog.progressLabel;
                        }

                    // Only one upload starts per call. The handler's ApplyImageQuestionnaire reply
                    // updates the item and calls submitAnket again.
                    AsyncTask task = new ActivationTask(activity, handler).execute("ApplyImageQuestionnaire", anketUuid, app.items.get(i).fieldName, app.items.get(i).localPath);
                    return;
                }
            }else if (app.items.get(i).value.equals("") && app.items.get(i).optional==0) {
                return;
            }
        }
            // Reached only when no image is pending; this counts the final save step.
            if(progressDialog!=null && progressDialog.isAdded()) {
                if (progressDialog.progressBar != null)
                    progressDialog.progressBar.setProgress(progressDialog.progressBar.getProgress() + 1);
                progressDialog.progressLabel = getString(R.string.anket_send_all)+"\n"+progressDialog.progressLabel;
            }

            // The request is built by string concatenation. Each item becomes an object with
            // typeitem, namefield and val, and header and footer are skipped. Example: a text
            // field "name" holding Ann "A" becomes
            // {"typeitem":"text","namefield":"name","val":"Ann \"A\""}.
            String JSONstr = "";
            try {
                for (int i=0; i<app.items.size();i++) {
                    Log.e("iTaxi_Anket", app.items.get(i).fieldName+" "+ app.items.get(i).value);

                    if(app.items.get(i).type.equals("header") || app.items.get(i).type.equals("footer")) continue;
                    JSONstr = JSONstr + "{\"typeitem\":\"" + app.items.get(i).type + "\",\"namefield\":\"" + app.items.get(i).fieldName + "\",\"val\":\"";
                    // val is filled only for text, list, list2, date and image items; other types
                    // send an empty string.
                    if(app.items.get(i).type.equals("text") || app.items.get(i).type.equals("list") || app.items.get(i).type.equals("list2") || app.items.get(i).type.equals("date") || app.items.get(i).type.equals("image"))
                        JSONstr = JSONstr + app.items.get(i).value.replace("\\","\\\\").replace("\"","\\\"").replaceAll("\n|\r\n","");
                    JSONstr = JSONstr + "\"},";
                }
                // Drops the trailing comma after the last item.
                JSONstr = JSONstr.substring(0, JSONstr.length() - 1);
                // Uses the same envelope as load replies, result, err_txt and an items array,
                // which reloadAnket also reads.
                JSONstr = "{\"result\":\"done\", \"err_txt\":\"\",\"items\":[" + JSONstr + "]}";
            } catch (Exception e) {
                Log.e("iTaxi_Anket", "Ошибка " + e.getMessage());
            }
            // The reply reaches the handler as SaveQuestionnaire.
            AsyncTask task_result = new ActivationTask(activity, handler).execute("SaveQuestionnaire", anketUuid, JSONstr);
    }

    /**
     * Inflates the list and reads anketUuid. On a fresh start it asks the server for the
     * questionnaire and first draws whatever is cached under AnketJSON; the handler later replaces
     * that with the reply. After recreation it neither fetches nor reloads, and it restores
     * selectedPos. It then checks permissions and starts the check thread.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.activity_form_anket, container, false);
        running = true;
        app = (TMainClassApp) activity.getApplication();

        refreshLayout = rootView.findViewById(R.id.refresh);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh only hides the spinner; it triggers no reload.
                refreshLayout.setRefreshing(false);
            }
        });

        SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        anketUuid = localSharedPreferences.getString("UUIDAnket", "");
        if(!anketUuid.equals("")){
            if(savedInstanceState==null){
                if(refreshLayout!=null) {
                    // The spinner is forced off after 3 seconds even if no reply arrives; a
                    // LoadQuestionnaire reply stops it earlier.
                    refreshLayout.setRefreshing(true);
                    refreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                        }
                    }, 3000);
                }
                AsyncTask task_result = new ActivationTask(activity, handler).execute("LoadQuestionnaire", anketUuid);
            }
        }
        RecyclerView recyclerView = (RecyclerView)rootView.findViewById(R.id.AnketListView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        new DividerItemDecoration(getActivity(), 1);
        getActivity().getDrawable(R.drawable.vertical_divider);
        // The adapter is built on app.items, the same list that reloadAnket and the handler
        // change.
        adapter = new AnketAdapter(app.items, this);

        // Runs before setAdapter, so the first draw already uses the cached items.
        if(savedInstanceState==null) reloadAnket();

        recyclerView.setAdapter(adapter);
        if(savedInstanceState!=null) selectedPos = savedInstanceState.getInt("RowSelItemPos");

        // With no questionnaire id, the activity is asked to show its fragment 1.
        if(anketUuid.equals("")) ((FormMainActivate) activity).showFragment(1);
        requestPermissions();
        // Раз в секунду просим обработчик проверить заполненность анкеты
        new Thread() {
            public void run() {
                try {
                    long last_check_time = System.currentTimeMillis() - 2000;
                    while (running) {
                        try {
                            if ((System.currentTimeMillis() - last_check_time) > 1000) {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.arg1 = 12;
                                msg.arg2 = 12;
                                handler.sendMessage(msg);
                                last_check_time = System.currentTimeMillis();
                            }
                            Thread.sleep(200);
                        } catch (Exception e) {
                            Log.e("iTaxi_Anket", "backgroundTimeService=>" +e.getMessage());
                        }
                    }
                } catch (Exception e) {
                    Log.e("iTaxi_Anket", "backgroundTimeService2=>" +e.getMessage());
                }
            }
        }.start();
        return rootView;
    }

    /**
     * Rebuilds app.items from the AnketJSON cache and does nothing when the cache is empty. Each
     * entry needs caption, namefield, resname, typeitem and val. is_optional, show_button, hint,
     * mask, caption2 and resname2 may be missing, and then the item's field is left unchanged. A
     * missing required key throws after the list was cleared, so the items parsed so far remain.
     */
    public final void reloadAnket(){
        Log.e("iTaxi_Anket", "RELOAD ANKET");
        SharedPreferences localSharedPreferences2 = PreferenceManager.getDefaultSharedPreferences(activity);
        String Anket = localSharedPreferences2.getString("AnketJSON", "");
        if(Anket.equals("")) return;
        JSONArray anketItems = null;
        try {
            JSONObject json = new JSONObject(Anket);
            anketItems = json.getJSONArray("items");
            // Cleared in place, which discards local photo paths and bitmaps that were not
            // uploaded yet.
            app.items.clear();
            for(int i=0;i<anketItems.length();i++) {
                AnketItem anketItem = new AnketItem();
                JSONObject item = anketItems.getJSONObject(i);
                anketItem.caption = item.getString("caption");
                anketItem.fieldName = item.getString("namefield");
                anketItem.resName = item.getString("resname");
                anketItem.type = item.getString("typeitem"); //Тип содержимого
                anketItem.value = item.getString("val"); //Заполненное поле формы
                try{ anketItem.optional = item.getInt("is_optional"); }catch (Exception a){ }
                try{ anketItem.photoMode = item.getString("show_button"); }catch (Exception a){ } // Показать кнопку
                try{ anketItem.hint = item.getString("hint");}catch (Exception a){ } // Текст подсказки
                try{ anketItem.mask = item.getString("mask");}catch (Exception a){ } // Маска редактирования
                // list items read their choices from items, and each choice needs name and id.
                if(anketItem.type.equals("list")){ //Если это список
                    //тогда грузим список выбора....

                    JSONArray lst = item.getJSONArray("items");
                    for(int u=0;u<lst.length();u++) {
                        OrderAddress listItem = new OrderAddress();
                        listItem.name = lst.getJSONObject(u).getString("name"); // Имя пункта списка
                        listItem.id = lst.getJSONObject(u).getString("id");
                        anketItem.options.add(listItem);
                    }
                }
                try {
                    // These two keys are read in order. If caption2 exists but resname2 does not,
                    // caption2 is still set before the exception is ignored.
                    anketItem.caption2 = item.getString("caption2");
                    anketItem.caption2Key = item.getString("resname2");
                }catch (Exception a){ }
                // list2 has two choice sets. Entries in items also carry id2 as parentId, and
                // entries in items2 fill options2.
                if(anketItem.type.equals("list2")) { //Если это двойной список

                    JSONArray lst2 = item.getJSONArray("items");
                    for(int u=0;u<lst2.length();u++) {
                        OrderAddress listItem = new OrderAddress();
                        listItem.name = lst2.getJSONObject(u).getString("name"); // Имя пункта списка
                        listItem.id = lst2.getJSONObject(u).getString("id");
                        listItem.parentId = lst2.getJSONObject(u).getString("id2");
                        anketItem.options.add(listItem);
                    }

                    JSONArray lst3 = item.getJSONArray("items2");
                    for(int u=0;u<lst3.length();u++) {
                        OrderAddress listItem = new OrderAddress();
                        listItem.name = lst3.getJSONObject(u).getString("name"); // Имя пункта списка
                        listItem.id = lst3.getJSONObject(u).getString("id");
                        anketItem.options2.add(listItem);
                    }
                }
                app.items.add(anketItem);
            }

            // The header goes first and the footer last. Both have optional 1, so the completeness
            // checks pass over them, and submitAnket leaves them out of the request.
            AnketItem headerItem = new AnketItem();
            headerItem.optional=1;
            headerItem.type = "header";
            headerItem.caption = getResources().getString(R.string.label_anket_header );
            app.items.add(0, headerItem);

            AnketItem footerItem = new AnketItem();
            footerItem.optional=1;
            footerItem.type = "footer";
            app.items.add(footerItem);

            if(adapter!=null) adapter.notifyDataSetChanged();
            // Send button state is recomputed for the rebuilt items.
            Button send_anket = (Button) rootView.findViewById(R.id.send_anket);
            if(send_anket!=null){
                if(isFormComplete()) send_anket.setEnabled(true);
                else send_anket.setEnabled(false);
            }
        } catch (JSONException e) {
            Log.d("iTaxi_Anket",e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * Requests storage write and camera together when either one is not granted; 0 is
     * PackageManager.PERMISSION_GRANTED. The request code is 1.
     */
    public final void requestPermissions(){
       if(!(ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0 &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == 0)){
           ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
       }
    }
    /**
     * Creates a new empty file named JPEG_ plus a timestamp, an underscore, a random part and
     * .jpg, in the app's external Pictures directory. Its path is kept in photoPath. If that
     * directory is null, File.createTempFile uses the default temp directory. Throws IOException
     * if the file cannot be created.
     */
    public final File createImageFile() throws IOException{
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        photoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("iTaxi_Anket", "MAIN:onActivityResult requestCode:"+requestCode+" resultCode:"+resultCode);
        try {
            // Code 2 on success reads the questionnaire id again, loads the questionnaire for it
            // and repeats the permission request.
            if(requestCode==2 && resultCode==Activity.RESULT_OK){
                SharedPreferences localSharedPreferences2 = PreferenceManager.getDefaultSharedPreferences(activity);
                anketUuid = localSharedPreferences2.getString("UUIDAnket", "");
                AsyncTask task_result = new ActivationTask(activity, handler).execute("LoadQuestionnaire", anketUuid);
                requestPermissions();
            }
            // Code 3 reads the image from the content URI in the result intent.
            if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
                Uri selectedImageUri = data.getData();
                InputStream imageStream = activity.getContentResolver().openInputStream(selectedImageUri);
                Bitmap bmp = BitmapFactory.decodeStream(imageStream);
                imageStream.close();
                Bitmap res = null;
                int ww = 800;
                int hh = 600;
                // Scaled to exactly 800x600 when the image is wider than tall, otherwise 600x800,
                // without keeping the exact aspect ratio. Examples: 4000x3000 becomes 800x600, and
                // a 3000x3000 square becomes 600x800.
                if (bmp.getWidth() > bmp.getHeight()) {
                    ww=800; hh=600;
                }else{
                    ww=600; hh=800;
                }
                res = Bitmap.createScaledBitmap(bmp, ww, hh, false);
                ((AnketAdapter.AnketViewHolder)app.items.get(selectedPos).holder).photoView.setImageBitmap(res);
                app.items.get(selectedPos).bitmap = res;
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                res.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                UUID uuid = UUID.randomUUID();
                String uuidFull = uuid.toString();
                // Saved as quality-90 JPEG in the app's internal files directory. The name is
                // fieldName, anketUuid and a random UUID, so repeated picks never overwrite each
                // other.
                String filePath = activity.getFilesDir().getAbsoluteFile()+"/"+app.items.get(selectedPos).fieldName+"_"+anketUuid+"_"+uuidFull+".jpeg";
                FileOutputStream outStream = new FileOutputStream(filePath);
                bytes.writeTo(outStream);
                outStream.flush();
                outStream.close();
                // A new local path with an empty value marks the item as pending upload for
                // submitAnket.
                app.items.get(selectedPos).localPath =  filePath;
                app.items.get(selectedPos).value = "";
                app.items.get(selectedPos).uploadState = 0;
            }

            // Code 4 decodes the file whose path is already stored in the item's localPath, then
            // resets the item and redraws before writing the scaled copy.
            if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
                String photoPath2 = app.items.get(selectedPos).localPath;
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inJustDecodeBounds = false;
                bmOptions.inSampleSize = 1;
                bmOptions.inPurgeable = true;
                Bitmap bitmap = BitmapFactory.decodeFile(Uri.parse(app.items.get(selectedPos).localPath).getPath(), bmOptions);
                // The item is cleared before scaling. If decoding returned null, getWidth throws,
                // and the item stays empty with no photo.
                app.items.get(selectedPos).localPath =  "";
                app.items.get(selectedPos).value = "";
                app.items.get(selectedPos).uploadState = 0;
                app.items.get(selectedPos).bitmap = null;
                adapter.notifyDataSetChanged();
                Bitmap converetdBitmap = null;
                int ww = 800;
                int hh = 600;
                // Uses the same size rule as code 3: wider than tall gives 800x600, anything else
                // gives 600x800.
                if(bitmap.getWidth()>bitmap.getHeight()){ ww=800; hh=600; }else{ ww=600; hh=800; }
                converetdBitmap = Bitmap.createScaledBitmap(bitmap, ww, hh, false);
                app.items.get(selectedPos).bitmap = converetdBitmap;
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                converetdBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                UUID uuid = UUID.randomUUID();
                String uuidFull = uuid.toString();
                // Written to a new file named like in code 3; the item then points to this copy
                // instead of the decoded source.
                String filePath = activity.getFilesDir().getAbsoluteFile()+"/"+app.items.get(selectedPos).fieldName+"_"+anketUuid+"_"+uuidFull+".jpeg";
                FileOutputStream outStream = new FileOutputStream(filePath);
                bytes.writeTo(outStream);
                outStream.flush();
                outStream.close();
                app.items.get(selectedPos).localPath =  filePath;
                app.items.get(selectedPos).value = "";
                app.items.get(selectedPos).uploadState = 0;
                app.items.get(selectedPos).bitmap = converetdBitmap;
                // The row holder is used only when set; the following notifyDataSetChanged redraws
                // the row in either case.
                if( ((AnketAdapter.AnketViewHolder)app.items.get(selectedPos).holder)!=null)((AnketAdapter.AnketViewHolder)app.items.get(selectedPos).holder).photoView.setImageBitmap(converetdBitmap);
                adapter.notifyDataSetChanged();
            }

            if (requestCode ==5) {
                String res = data.getExtras().getString("result_form");
                if(res.equals("close")){
                }
            }
        } catch (Exception ex) {
            Log.e("iTaxi_Anket", ex.getMessage());
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the selected row index is saved, since the items themselves live on the application
        // object.
        outState.putInt("RowSelItemPos", selectedPos);
    }
    @Override
    public void onDestroyView() {
        // Ends the check thread's loop before the view goes away.
        running = false;
        super.onDestroyView();
    }
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        activity.invalidateOptionsMenu();
        ((FormMainActivate)this.activity).setTitle(R.string.menu_reg);
    }
}
