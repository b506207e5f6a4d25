/*
 * Shows only the starred catalogue entries, using the same asset, the same preference string of
 * 0/1 flags and the same card layout as the full list. loadItems keeps entries whose flag is 1 and
 * records the catalogue index of each kept entry in positions. Adapter row i therefore maps back
 * to catalogue index positions.get(i), both for opening details and for unstarring. Unstarring
 * writes the flag string and posts to the activity-shared SharedViewModel; the observer rebuilds
 * both lists, so the card drops out here and the full list updates too.
 */
package lol.zaterylcy.axamacha.lists;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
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
public class FragmentB extends Fragment implements ItemAdapter.Listener {
    //лист с позициями после загрузки карточек (0,1)
    String[] flags;
    /**
     * Holds every flag, not just the starred ones, so writing it back keeps the other entries'
     * states intact.
     */
    List<String> flagList;
    private ItemAdapter itemAdapter;
    //ArrayList с карточками
    ArrayList<Item> items = new ArrayList<>();
    //ArrayList с позициями карточек
    private ArrayList<Integer> positions = new ArrayList<>();
    private SharedViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the full-list layout; only the data set differs.
        View view = inflater.inflate(R.layout.fragment_a, container, false);
        loadItems();
        RecyclerView recyclerView = view.findViewById(R.id.ciclum);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        itemAdapter =
                new ItemAdapter(getContext(), items, this);
        recyclerView.setAdapter(itemAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //обновляем фрагмент(B) при изменении данных(звезды)
        viewModel = new ViewModelProvider(getActivity()).get(SharedViewModel.class);
        viewModel.getStarChange().observe(getViewLifecycleOwner(), new Observer<Item>() {
            @Override
            public void onChanged(Item item) {
                // positions and items are cleared together because loadItems appends to both and
                // their indexes must stay paired.
                positions.clear();
                items.clear();
                loadItems();
                itemAdapter.notifyDataSetChanged();
            }
        });
    }

    private void loadItems() {
        try {
            AssetManager manager = getActivity().getAssets();
            InputStream inputStream = manager.open("nevolity.json");
            // The whole asset is read in one call into a buffer sized by available(), the same way
            // readCatalogue does it.
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            inputStream.close();
            // Same layout as in FragmentA.readCatalogue: first object, "hng_list".
            JSONArray jsonArray = new JSONArray(new String(bytes, "UTF-8")).getJSONObject(0).getJSONArray("hng_list");
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("array_pref", Context.MODE_PRIVATE);
            flags = (sharedPreferences.getString("array_pref", "")).split(",");
            // Kept as a list so onStarClick can set one flag and serialise the rest unchanged.
            flagList = new ArrayList<>(Arrays.asList(flags));
            for (int e = 0; e < jsonArray.length(); e++) {
                // For flags "0,1,0,1" this keeps entries 1 and 3, giving two items and positions
                // [1, 3].
                if (Integer.parseInt(flags[e]) == 1) {
                    Item item = new Item();
                    // Stores the catalogue index, not the row index, matching what goes into
                    // positions.
                    item.setPosition(e);
                    item.setStarred(Integer.parseInt(flags[e]));
                    item.setTitle(jsonArray.getJSONObject(e).getString("hngt3"));
                    item.setDescription(jsonArray.getJSONObject(e).getString("hngd4"));
                    item.setImageName(jsonArray.getJSONObject(e).getString("hngi1"));
                    item.setFileName(jsonArray.getJSONObject(e).getString("hngf2"));
                    items.add(item);
                    positions.add(e);
                }
            }
        } catch (JSONException | IOException e) {
            // On failure the favourites list keeps whatever was added before the error.
            e.printStackTrace();
        }
    }

    @Override
    public void onCardClick(int position) {
        //достаём позицию при открытии карточки (при загрузке избранных)
        Fragment fragment = new FragmentC();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.container_c, fragment, "hngd4");
        Bundle bundle = new Bundle();
        // Maps row to catalogue index: with positions [1, 3], tapping row 1 opens entry 3.
        bundle.putInt("hngt3", positions.get(position));
        fragment.setArguments(bundle);
        fragmentTransaction.commit();
    }

    @Override
    public void onStarClick(int position) {
        //снимаем звезду с выбранной карточки избранного (update)
        flagList.set(positions.get(position), "0");
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("array_pref", Context.MODE_PRIVATE);
        // Serialised the same way as in FragmentA, e.g. "[0, 0, 0, 1]" becomes "0,0,0,1".
        sharedPreferences.edit().putString("array_pref", flagList.toString().replaceAll("[\\]\\[ ]+", ""))
                .apply();
        // Fires the observer here and in any other fragment observing the same model, so both
        // lists reload from the updated preference.
        viewModel.setStarChange(new Item());
        // Logs the flag list after the write, e.g. [0, 0, 0, 1].
        Log.e("zeros", flagList.toString());
    }
}
