/*
 * Shows app entries as cards in a RecyclerView, each with the entry's name and an image loaded
 * from its image address. Binding stores the entry's link as the title view's tag, and tapping the
 * image reads it back and opens it with an ACTION_VIEW intent. Card width and image size come from
 * the imageSize given to the constructor.
 */
package app.styles;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.AppEntry;

import com.fenveno.happybirthdayinstadp.R;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

public class OurAppsAdapter extends RecyclerView.Adapter<OurAppsAdapter.CardViewHolder> {
    private ArrayList<AppEntry> items;
    int imageSize;
    Context context;

    public static class CardViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        CardView cardView;
        ImageView imageView;

        public CardViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txt_category_name);
            imageView = itemView.findViewById(R.id.img_frame_type);
            cardView = itemView.findViewById(R.id.llCategoryCards);
        }
    }

    /**
     * The list is kept by reference, not copied, so later changes to it show only after the
     * adapter is notified.
     */
    public OurAppsAdapter(ArrayList<AppEntry> items, Context context, int imageSize) {
        this.items = items;
        this.context = context;
        this.imageSize = imageSize;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, int i) {
        final TextView titleView = holder.titleView;
        final ImageView imageView = holder.imageView;

        titleView.setText(items.get(i).getName());

        // The tag carries the link to the click handler, so a tap opens whichever entry this
        // recycled holder currently shows.
        titleView.setTag(items.get(i).getUrl());

        // The card gets a fixed width and the image a square of imageSize, and requestLayout makes
        // the new sizes take effect.
        holder.cardView.getLayoutParams().width = imageSize;
        holder.cardView.requestLayout();
        holder.imageView.getLayoutParams().width = imageSize;
        holder.imageView.getLayoutParams().height = imageSize;
        holder.imageView.requestLayout();

        // Ion shows the loading drawable until the image arrives and the error drawable if loading
        // fails.
        Ion.with(imageView)
                .placeholder(R.drawable.loading)
                .error(R.drawable.icon_error)
                .load(items.get(i).getImage());
        // Opens the link stored in the title's tag
        imageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = holder.titleView.getTag().toString();

                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            // Needed because the stored context may not be an Activity, and
                            // starting an activity from a non-Activity context requires a new
                            // task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);

                        } catch (android.content.ActivityNotFoundException anfe) {
                            anfe.printStackTrace();
                        }
                        catch (Exception anfe) {
                            anfe.printStackTrace();
                        }
                    }

                }
        );
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView attaches item views itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cards_layout_our_apps, viewGroup, false);
        return new CardViewHolder(view);
    }
}
