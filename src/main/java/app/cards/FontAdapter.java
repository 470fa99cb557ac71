/*
 * Lists font names as text cards and reports taps by position through FontClickListener. The width
 * passed in picks the card style. A positive width sets each card's width. Zero or less gives a
 * white background, black text and a fixed card height instead.
 */
package app.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenveno.happybirthdayinstadp.R;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontHolder> {

    /**
     * Static, so every FontAdapter instance shares one array, and the most recent constructor call
     * decides what all of them show and count.
     */
    public static String[] fontNames;
    int width, height;

    private FontClickListener listener;
    Context context;

    public FontAdapter(String[] fontNames, Context mContext, int width, int height, FontClickListener listener) {
        FontAdapter.fontNames = fontNames;
        this.context = mContext;
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    @Override
    public FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_layout_fonts, parent, false);
        return new FontHolder(v, listener);
    }

    @Override
    public int getItemCount() {
        return fontNames.length;
    }

    @Override
    public void onBindViewHolder(FontHolder holder, int position) {
        TextView mTxt = holder.title;
        View mCard = holder.card;
        LinearLayout mHolder = holder.container;

        mTxt.setText(fontNames[position]);

        // width is fixed per adapter, so every recycled holder in one adapter takes the same
        // branch. For that reason, the colours set in the else branch never need resetting.
        if(width > 0){
            mCard.getLayoutParams().width = width;
            mCard.requestLayout();
        }else{
            // In this branch, height sets the card height and width is not applied.
            mHolder.setBackgroundColor(context.getResources().getColor(R.color.white));

            mCard.getLayoutParams().height = height;
            mCard.requestLayout();
            mTxt.setTextColor(context.getResources().getColor(R.color.black));
        }
    }

    /**
     * An inner, non-static class, so each holder keeps a reference to its enclosing adapter.
     */
    public class FontHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        CardView card;
        LinearLayout container;
        FontClickListener listener;

        public FontHolder(View view, FontClickListener listener) {
            super(view);
            title = (TextView) view.findViewById(R.id.txt_name);
            card = (CardView) view.findViewById(R.id.rrSubCategory);
            container = (LinearLayout) view.findViewById(R.id.llHolder);

            this.listener = listener;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position may be RecyclerView.NO_POSITION (-1) during layout changes; it is
            // passed through as is.
            listener.onItemClick(getAdapterPosition());
        }
    }

    public interface FontClickListener {
        void onItemClick(int position);
    }
}
