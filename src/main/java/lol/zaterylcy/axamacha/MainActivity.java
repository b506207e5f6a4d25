/*
 * Seeds the star flags preference on first launch, then places both list fragments in one
 * container, with the second hidden, and switches between them with two buttons. The flags are one
 * comma-joined string stored under key "array_pref" in the preferences file of the same name, with
 * one entry per hng_list card. A Back press first removes the card fragment tagged "hngd4" if it
 * is present, and only then falls through to the default behaviour.
 */
package lol.zaterylcy.axamacha;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.IOException;
import java.util.Collections;

import lol.zaterylcy.axamacha.lists.FragmentA;
import lol.zaterylcy.axamacha.lists.FragmentB;

import org.json.JSONException;

//списки "все" и "избранное" в container_c, карточка (FragmentC) поверх них
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //первый запуск: по одной звезде "0" на каждую карточку hng_list
        SharedPreferences sharedPreferences = getSharedPreferences("array_pref", MODE_PRIVATE);
        // The empty default means seeding runs only when the key is missing or empty, so stored
        // stars survive restarts; with three hng_list entries the stored value is "0,0,0".
        if (sharedPreferences.getString("array_pref", "").isEmpty()) {
            try {
                // Only the first catalogue object's hng_list is counted. If reading or parsing
                // fails, the trace is printed and nothing is stored, so the next launch tries
                // again.
                int count = FragmentA.readCatalogue(this).getJSONObject(0).getJSONArray("hng_list").length();
                sharedPreferences.edit().putString("array_pref",
                        TextUtils.join(",", Collections.nCopies(count, "0"))).apply();
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
        }
        FragmentManager manager = getSupportFragmentManager();
        // After recreation the fragment manager restores both fragments with their tags and hidden
        // state, so adding them again would put duplicates in container_c.
        if (savedInstanceState == null) {
            Fragment favourites = new FragmentB();
            manager.beginTransaction().add(R.id.container_c, new FragmentA(), "all")
                    .add(R.id.container_c, favourites, "favourites").hide(favourites).commit();
        }
        // These tags must match the ones given to add() above, since showList looks the fragments
        // up by tag.
        findViewById(R.id.all_button).setOnClickListener(v -> showList("all", "favourites"));
        findViewById(R.id.favourites_button).setOnClickListener(v -> showList("favourites", "all"));
    }

    //показываем один список, другой прячем; оба живут и обновляются
    private void showList(String shown, String hidden) {
        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction().show(manager.findFragmentByTag(shown))
                .hide(manager.findFragmentByTag(hidden)).commit();
    }

    //назад: закрываем карточку, если она открыта
    @Override
    public void onBackPressed() {
        // The card is removed without a back stack entry, so the lists are uncovered and the next
        // Back reaches super and finishes the activity.
        Fragment details = getSupportFragmentManager().findFragmentByTag("hngd4");
        if (details != null) {
            getSupportFragmentManager().beginTransaction().remove(details).commit();
        } else {
            super.onBackPressed();
        }
    }
}
