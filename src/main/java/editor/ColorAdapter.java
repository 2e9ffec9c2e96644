/*
 * A RecyclerView adapter over the colors list. Each row is a plain square View whose background is
 * the colour, and its click listener passes that colour to colorListener, which must be set before
 * any tap.
 */
package editor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/** A row of colour swatches; a tap hands the colour to colorListener. */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {
    public Context context;
    public ArrayList<Integer> colors;
    public ColorListener colorListener;

    public ColorAdapter(Context context, ArrayList<Integer> colors) {
        this.context = context;
        this.colors = colors;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Converts 40 dp to pixels: at density 2.0 the swatch is 80 by 80 px, while the 4 px
        // margins are not scaled.
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        View swatch = new View(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(4, 4, 4, 4);
        swatch.setLayoutParams(params);
        return new ViewHolder(swatch);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final int color = colors.get(position);
        holder.itemView.setBackgroundColor(color);
        // The listener is replaced on every bind, so a recycled swatch reports the colour of its
        // new position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorListener.onColorChange(color);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }
}
