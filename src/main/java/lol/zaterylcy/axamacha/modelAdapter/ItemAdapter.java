/*
 * Turns the shared Item list into item_card rows showing a title, a Glide-loaded asset picture and
 * a star icon picked from the flag. Taps on a row or its star are passed to the Listener with the
 * row's adapter position, so the owning fragment decides what they do.
 */
package lol.zaterylcy.axamacha.modelAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import lol.zaterylcy.axamacha.R;

//строки списка карточек: название, картинка, звезда
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {

    //нажатие на карточку и на звезду
    public interface Listener {
        void onCardClick(int position);

        void onStarClick(int position);
    }

    private final Context context;
    /**
     * The caller's list is kept by reference, so changes the owner makes to it show up on the next
     * bind, but only after the adapter is notified.
     */
    private final ArrayList<Item> items;
    private final Listener listener;

    public ItemAdapter(Context context, ArrayList<Item> items, Listener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_card, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // Listeners are attached once per holder rather than on every bind, and the position is
        // read when the click happens, so a recycled or shifted row reports its current index.
        view.setOnClickListener(v -> listener.onCardClick(holder.getAdapterPosition()));
        holder.star.setOnClickListener(v -> listener.onStarClick(holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Item item = items.get(position);
        holder.title.setText(item.getTitle());
        Glide.with(context)
                .load("file:///android_asset/" + "ptenchiki/" + item.getImageName())
                .into(holder.picture);
        // Flag 1 shows ic_group_375 and 0 shows ic_group_361, as in FragmentC.
        Glide.with(context)
                .load(context.getResources().getIdentifier(item.getStarred() == 1 ? "ic_group_375" : "ic_group_361",
                        "drawable", context.getPackageName())).into(holder.star);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the three child views so that binding does not repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView picture;
        final ImageView star;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.card_title);
            picture = view.findViewById(R.id.card_picture);
            star = view.findViewById(R.id.card_star);
        }
    }
}
