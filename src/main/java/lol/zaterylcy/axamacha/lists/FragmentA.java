/*
 * Builds the full list of cards from the bundled JSON catalogue and keeps each card's star state
 * in shared preferences as one comma-separated string of 0/1 flags. loadItems pairs catalogue
 * entry e with flag e, and the adapter shows the result and reports taps back through the
 * ItemAdapter.Listener callbacks. A star tap flips one flag, rewrites the whole string and posts
 * to the activity-scoped SharedViewModel. That model's observer clears and reloads items, so this
 * list and any other observer of the same model redraw from storage. readCatalogue is static and
 * FragmentC reuses it.
 */
package lol.zaterylcy.axamacha.lists;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lol.zaterylcy.axamacha.R;
import lol.zaterylcy.axamacha.modelAdapter.ItemAdapter;
import lol.zaterylcy.axamacha.modelAdapter.Item;
import lol.zaterylcy.axamacha.modelAdapter.SharedViewModel;

import org.json.JSONArray;
import org.json.JSONException;

//распределение данных по карточкам,обработка всего
public class FragmentA extends Fragment implements ItemAdapter.Listener {
    //лист с позициями после загрузки карточек (0,1)
    String[] flags;
    /**
     * Mutable copy of flags; onStarClick edits this list and writes all of it back, so loadItems
     * must have filled it before any star tap.
     */
    List<String> flagList;
    //ArrayList с карточками
    ArrayList<Item> items = new ArrayList<>();
    /**
     * Wraps the same items list that loadItems refills, which is why the observer can clear and
     * reload in place and then just notify.
     */
    private ItemAdapter itemAdapter;
    /**
     * Scoped to the activity, so fragments of the same activity share one instance and see each
     * other's star changes.
     */
    private SharedViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_a, container, false);
        // Items are loaded before the adapter is built, so the first layout already shows every
        // card.
        loadItems();
        RecyclerView recyclerView = view.findViewById(R.id.ciclum);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        itemAdapter = new ItemAdapter(getContext(), items, this);
        recyclerView.setAdapter(itemAdapter);
        return view;
    }

    /**
     * Reads the whole asset and parses it as a top-level JSON array; callers take element 0 and
     * its "hng_list" array. I/O and parse errors are thrown to the caller.
     */
    public static JSONArray readCatalogue(Context context) throws IOException, JSONException {
        AssetManager manager = context.getAssets();
        InputStream inputStream = manager.open("nevolity.json");
        byte[] bytes = new byte[inputStream.available()];
        inputStream.read(bytes);
        inputStream.close();
        return new JSONArray(new String(bytes, "UTF-8"));
    }

    private void loadItems() {
        try {
            JSONArray jsonArray = readCatalogue(getActivity()).getJSONObject(0).getJSONArray("hng_list");
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("array_pref", Context.MODE_PRIVATE);
            // A stored string such as "0,1,0" splits into ["0","1","0"]; flag e must line up with
            // catalogue entry e, and there must be at least as many flags as entries.
            flags = (sharedPreferences.getString("array_pref", "")).split(",");
            flagList = new ArrayList<>(Arrays.asList(flags));
            // Every entry becomes a card, starred or not; position keeps its index so taps can be
            // mapped back.
            for (int e = 0; e < jsonArray.length(); e++) {
                Item item = new Item();
                item.setPosition(e);
                // Stores the numeric flag as read, 1 meaning starred.
                item.setStarred(Integer.parseInt(flags[e]));
                item.setTitle(jsonArray.getJSONObject(e).getString("hngt3"));
                item.setDescription(jsonArray.getJSONObject(e).getString("hngd4"));
                item.setImageName(jsonArray.getJSONObject(e).getString("hngi1"));
                item.setFileName(jsonArray.getJSONObject(e).getString("hngf2"));
                items.add(item);
            }
        } catch (JSONException | IOException e) {
            // On a read or parse error the list keeps whatever was added before it, possibly
            // nothing, and the screen still shows.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //обновляем список при изменении данных(звезды)
        viewModel = new ViewModelProvider(getActivity()).get(SharedViewModel.class);
        // Any setStarChange call from this or another fragment of the same activity lands here, and
        // the Item passed is ignored; it only signals that the stored flags changed.
        viewModel.getStarChange().observe(getViewLifecycleOwner(), new Observer<Item>() {
            @Override
            public void onChanged(Item item) {
                // Clearing first is needed because loadItems only appends; without it every star
                // change would duplicate the whole list.
                items.clear();
                loadItems();
                itemAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onCardClick(int position) {
        //запуск фрагмента "карточка" по нажатию -> передаём параметр(hngt3)
        Fragment fragment = new FragmentC();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // add() places the detail fragment in container_c on top of what is already there.
        fragmentTransaction.add(R.id.container_c, fragment, "hngd4");
        Bundle bundle = new Bundle();
        // Here the row index equals the catalogue index because every entry is shown in order, so
        // it is passed on unchanged.
        bundle.putInt("hngt3", position);
        fragment.setArguments(bundle);
        fragmentTransaction.commit();
    }

    @Override
    public void onStarClick(int position) {
        //устанавливаем позицию и статус звезды (update)
        if (flagList.get(position).equals("0")) {
            // Any value other than "0" counts as starred and is turned into "0".
            flagList.set(position, "1");
        } else flagList.set(position, "0");
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("array_pref", Context.MODE_PRIVATE);
        // List.toString gives "[0, 1, 0]"; the regex strips brackets and spaces to "0,1,0", the
        // format loadItems splits. apply updates the in-memory preferences at once, so the reload
        // triggered next already reads the new value.
        sharedPreferences.edit().putString("array_pref", flagList.toString().replaceAll("[\\]\\[ ]+", ""))
                .apply();
        //уведомляем об изменении избранного для обновления списков
        viewModel.setStarChange(new Item());
    }
}
