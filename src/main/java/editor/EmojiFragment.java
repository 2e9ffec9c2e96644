/*
 * A DialogFragment whose view is a four-column GridView of the EMOJI_CODE_POINTS entries turned
 * into strings. A tap passes the tapped string to emojiListener, which must be set beforehand, and
 * then dismisses the dialog.
 */
package editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

/** A grid of emojis; a tap hands the emoji to emojiListener and closes the grid. */
public class EmojiFragment extends DialogFragment {
    public static final int[] EMOJI_CODE_POINTS = {
            0x1F600, 0x1F602, 0x1F60D, 0x1F60E, 0x1F61C, 0x1F622, 0x1F621, 0x1F631,
            0x1F44D, 0x1F44F, 0x1F64F, 0x1F4AA, 0x2764, 0x1F525, 0x2B50, 0x1F389
    };

    public EmojiListener emojiListener;

    public interface EmojiListener {
        void onEmojiClick(String emojiUnicode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ArrayList<String> emojis = new ArrayList<>();
        for (int codePoint : EMOJI_CODE_POINTS) {
            // Character.toChars gives two chars for a code point above 0xFFFF, such as the first
            // entry, and one char for one at or below it, such as 0x2764, so the strings differ in
            // length.
            emojis.add(new String(Character.toChars(codePoint)));
        }
        GridView grid = new GridView(getContext());
        // The sixteen entries fill four rows of four.
        grid.setNumColumns(4);
        grid.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, emojis));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                emojiListener.onEmojiClick(emojis.get(position));
                dismiss();
            }
        });
        return grid;
    }
}
