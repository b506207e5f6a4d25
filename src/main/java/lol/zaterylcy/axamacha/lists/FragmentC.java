/*
 * Shows one catalogue entry chosen by the index passed in its arguments: its title, its
 * description, its picture from the ptenchiki asset folder and a star icon drawn from its flag.
 * The star button flips that entry's flag in the shared preference string and notifies the
 * activity-shared SharedViewModel so the list fragments reload. The download button needs storage
 * permission first. After that, the first press only shows a status message; later presses copy
 * the entry's asset file into app storage and hand it to a viewer through a FileProvider URI, or
 * open a store page if a given package is not installed. The click handlers rely on position,
 * fileName and flagList set in onCreateView.
 */
package lol.zaterylcy.axamacha.lists;

import android.Manifest.permission;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lol.zaterylcy.axamacha.R;
import lol.zaterylcy.axamacha.modelAdapter.Item;
import lol.zaterylcy.axamacha.modelAdapter.SharedViewModel;

import org.json.JSONArray;
import org.json.JSONException;

//распределение данных в карточках(данные, кнопки, звезда, разрешения)
public class FragmentC extends Fragment {

    /**
     * Matched in onRequestPermissionsResult to pick out this fragment's own request.
     */
    private static final int PERMISSION_REQUEST_CODE = 220;
    //лист с позициями после загрузки карточки (0,1)
    private String[] flags;
    /**
     * Loaded once when the view is created and rewritten whole by star(), so it holds the stored
     * flags as of creation plus this screen's own toggles.
     */
    private List<String> flagList;
    /**
     * Set only after a granted permission result; handleDownload builds the same path on its own.
     */
    private File fallenDir;
    /**
     * Catalogue index of the shown entry, also used to index flagList.
     */
    private int position = 0;
    private ImageView starButton;
    private ImageView picture;
    /**
     * Asset name under ptenchiki/, taken from the entry's "hngf2" field; stays null if loading
     * failed.
     */
    private String fileName;
    /**
     * Goes from 0 to 1 on the first download press and never back, so only that first press shows
     * the status message.
     */
    private int pressCount = 0;
    private TextView statusText;
    private LinearLayout backButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_c, container, false);
        // A missing key falls back to entry 0; the fragment must be created with an arguments
        // bundle, as the list fragments do.
        position = getArguments().getInt("hngt3", 0);
        TextView title = view.findViewById(R.id.night_nam);
        TextView description = view.findViewById(R.id.favour_des);
        picture = view.findViewById(R.id.cranedopinionsl_image);
        starButton = view.findViewById(R.id.light_layo);
        FrameLayout download = view.findViewById(R.id.details_ar_d);
        backButton = view.findViewById(R.id.round_bac);
        statusText = view.findViewById(R.id.dressed_txtr);
        backButton.setOnClickListener((v) -> getActivity().onBackPressed());
        try {
            JSONArray jsonArray = FragmentA.readCatalogue(getActivity()).getJSONObject(0).getJSONArray("hng_list");
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("array_pref", Context.MODE_PRIVATE);
            // Same 0/1 flag string the lists use; index position must exist in it.
            flags = (sharedPreferences.getString("array_pref", ""))
                    .split(",");
            flagList = new ArrayList<>(Arrays.asList(flags));
            title.setText(jsonArray.getJSONObject(position).getString("hngt3"));
            description.setText(jsonArray.getJSONObject(position).getString("hngd4"));
            // Flag 1 draws the starred icon and anything else the unstarred one; star() swaps
            // between the same two drawables.
            if (Integer.parseInt(flags[position]) == 1) {
                Glide.with(this)
                        .load(getResources().getIdentifier("ic_group_375", "drawable"
                                , getActivity().getPackageName())).into(starButton);
            } else {
                Glide.with(this)
                        .load(getResources().getIdentifier("ic_group_361", "drawable"
                                , getActivity().getPackageName())).into(starButton);
            }
            // Glide reads this path straight from the packaged assets, so nothing has to be copied
            // just to display it.
            Glide.with(this)
                    .load("file:///android_asset/" + "ptenchiki/" + jsonArray.getJSONObject(position).getString("hngi1"))
                    .into(picture);
            fileName = jsonArray.getJSONObject(position).getString("hngf2");
        } catch (JSONException | IOException e) {
            // After a failure the views keep their layout defaults and fileName stays null, but
            // the listeners below are still attached.
            e.printStackTrace();
        }
        starButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star();
            }
        });
        // With both permissions already granted the download runs at once; otherwise the system
        // dialog is shown and the result callback continues.
        download.setOnClickListener(v -> {
            if (hasStoragePermission()) {
                handleDownload();
            } else {
                requestStoragePermission();
            }
        });
        return view;
    }

    //проверка доступа к разрешениям на хранение/доступ к хранилищу
    private boolean hasStoragePermission() {
        // True only when both write and read external storage are granted.
        return ActivityCompat.checkSelfPermission(getContext(), permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(),
                permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    //запрос разрешений
    private void requestStoragePermission() {
        // The order matters: onRequestPermissionsResult checks only the first result, which is the
        // write permission.
        requestPermissions(new String[]{permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE},
                PERMISSION_REQUEST_CODE);
    }

    //результат запроса разрешений: при согласии создаём папку и продолжаем
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // A denial does nothing, so the user has to press again to be asked again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fallenDir = new File(getActivity().getFilesDir(), "fallen");
                // Creates files/fallen ahead of the copy; mkdir just returns false if it already
                // exists.
                fallenDir.mkdir();
                handleDownload();
            }
        }
    }

    //первое нажатие только меняет текст статуса. далее: при наличии майнкрафта копируем файл
    //из ассетов в память и предлагаем его открыть, если майнкрафт отсутствует - предлагаем скачать.
    private void handleDownload() {
        // The first call, whether from a click or right after permission is granted, only changes
        // the status text; nothing is copied until a later call.
        if (pressCount == 0) {
            pressCount = 1;
            statusText.setText(R.string.wore_ding);
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    statusText.setText(R.string.wore_al);
                }
            };

            // Handler() binds to the calling thread's looper, the main thread here, so the text
            // changes on the UI thread 2000 ms later.
            new Handler().postDelayed(r, 2000);
        } else if (hasMinecraftInstalled()) {
            try {
                // Target path is <filesDir>/fallen/<fileName>, inside app-private storage.
                String folder = getActivity().getFilesDir() + "/fallen/";
                new File(folder).mkdir();
                OutputStream myOutput = new FileOutputStream(folder + fileName);
                byte[] buffer = new byte[1024];
                InputStream myInput = getActivity().getAssets().open("ptenchiki/" + fileName);
                int length;
                // read returns -1 at end of stream, which ends the loop; each chunk is at most
                // 1024 bytes.
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }
                myInput.close();
                myOutput.flush();
                myOutput.close();
                File newFile = new File(folder, fileName);
                // The authority must match a FileProvider declared in the manifest, and the folder
                // must be covered by its path config, or getUriForFile throws and the catch below
                // logs it.
                Uri contentUri = FileProvider.getUriForFile(getActivity(), "lol.zaterylcy.axamacha.fprov", newFile);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(contentUri, "application/octet-stream");
                // The read grant lets the receiving app open this app-private file through the
                // content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } catch (Exception e) {
                // Any failure, including having no app that handles the intent, is only logged.
                Log.e("import", e.toString());
            }
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // Opens the store web page for the required package in whatever app handles browsable
            // links.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.mojang.minecraftpe"));
            startActivity(intent);
        }
    }

    //обновление списка позиций при нажатии на звезду. смена дэйта звезды и вызов обновления за фрагмента (В)
    public void star() {
        // Carries the new star state to observers; the list fragments ignore its contents.
        Item item = new Item();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("array_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Toggles the flag for this entry, writes the whole list back as "0,1,0" style text and
        // swaps the icon to match.
        if (flagList.get(position).equals("0")) {
            flagList.set(position, "1");
            editor.putString("array_pref", flagList.toString().replaceAll("[\\]\\[ ]+", ""))
                    .apply();
            item.setStarred(1);
            Glide.with(this)
                    .load(getResources().getIdentifier("ic_group_375", "drawable",
                            getActivity().getPackageName())).into(starButton);
        } else {
            flagList.set(position, "0");
            editor.putString("array_pref", flagList.toString().replaceAll("[\\]\\[ ]+", ""))
                    .apply();
            item.setStarred(0);
            Glide.with(this)
                    .load(getResources().getIdentifier("ic_group_361", "drawable",
                            getActivity().getPackageName())).into(starButton);
        }
        // Looked up from the activity on each call, giving the same instance the list fragments
        // observe.
        new ViewModelProvider(getActivity()).get(SharedViewModel.class).setStarChange(item);
    }

    //проверка установки майнкрафта
    private boolean hasMinecraftInstalled() {
        boolean isInstalled = false;
        // Scans the package name of every installed app and stops at the first match.
        for (ApplicationInfo packageInfo : getActivity().getPackageManager()
                .getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (packageInfo.packageName.equals("com.mojang.minecraftpe")) {
                isInstalled = true;
                break;
            }
        }
        return isInstalled; //если установлен,возвращаем true, иначе false
    }
}
