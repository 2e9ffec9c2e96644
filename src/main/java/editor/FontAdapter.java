/*
 * A RecyclerView adapter over font paths below the assets folder. Each row is a white TextView
 * showing the file name in that font, and a tap passes the full path to fontListener, which must
 * be set first.
 */
package editor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/** A row of font names, each shown in its own font; a tap hands the font's path to fontListener. */
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.ViewHolder> {
    public Context context;
    public ArrayList<String> fonts;
    public FontListener fontListener;

    public FontAdapter(Context context, ArrayList<String> fonts) {
        this.context = context;
        this.fonts = fonts;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public ViewHolder(TextView itemView) {
            super(itemView);
            name = itemView;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView name = new TextView(context);
        name.setPadding(16, 16, 16, 16);
        name.setTextColor(Color.WHITE);
        return new ViewHolder(name);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String fontPath = fonts.get(position);
        // For All_Fonts/DejaVuSerif.ttf the text is DejaVuSerif.ttf; a path with no slash gives
        // lastIndexOf -1, so substring(0) shows the whole path.
        holder.name.setText(fontPath.substring(fontPath.lastIndexOf('/') + 1));
        // A Typeface is created from the asset on every bind, and a path with no matching asset
        // makes createFromAsset throw.
        holder.name.setTypeface(Typeface.createFromAsset(context.getAssets(), fontPath));
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontListener.onFontChange(fontPath);
            }
        });
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }
}
