/*
 * A text-styling panel that edits one TextInfo handed in through its arguments. The view is
 * inflated, its icons are looked up, click handlers are wired, and then the stored styling is
 * shown as tinted icons. Each click does one of two things. It asks the host for a choice (add
 * text, colors, font), or it flips a style in TextInfo, re-tints that icon and reports the change.
 * Colors picked by the host come back through setTextColor and setBackgroundColor, and typed text
 * is forwarded on every change.
 */
package com.solvenor.catcamera.photoeditor;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.commom.BaseFragment;

public class TextEditFragment extends BaseFragment {

    /**
     * Callbacks to the host. The toggle callbacks carry no value. By the time they run, the
     * fragment has already written the new state into its TextInfo and re-tinted the icon.
     */
    public interface TextEditListener {
        void onAddTextClick();

        void onTextColorClick();

        void onTextBackgroundColorClick();

        void onFontClick();

        void onUnderlineToggled();

        void onBoldToggled();

        void onStrikeThroughToggled();

        void onItalicToggled();

        void onTextChanged(String text);

        void onAlignmentChanged(Layout.Alignment alignment);
    }

    /**
     * Arguments key under which newInstance stores the TextInfo and onCreate reads it back.
     */
    private static final String TEXT_KEY = "text_key";

    private ImageView addTextButton;
    private ImageView colorIcon;
    private ImageView backgroundColorIcon;
    private ImageView fontButton;
    private ImageView underlineIcon;
    private ImageView boldIcon;
    private ImageView strikeThroughIcon;
    private ImageView italicIcon;
    private ImageView alignLeftIcon;
    private ImageView alignCenterIcon;
    private ImageView alignRightIcon;

    private EditText textInput;
    /**
     * Style state this panel edits. It is read from the arguments in onCreate and then changed in
     * place by the toggle and color methods. It is null when no arguments were set.
     */
    private TextInfo textInfo;

    /**
     * Set in onAttach only when the host Context implements TextEditListener. Otherwise it stays
     * null and every notification is skipped.
     */
    private TextEditListener listener;

    /**
     * Called by the host after it picks a color. When the fragment is not added the call does
     * nothing, so the color is neither stored in textInfo nor shown.
     */
    public void setTextColor(int newTextColor) {
        if (isAdded()) {
            textInfo.setTextColor(newTextColor);
            // The icon is tinted with the chosen color itself, so it works as a swatch of the
            // current text color.
            colorIcon.setColorFilter(newTextColor);
        }
    }

    public void setBackgroundColor(int newBackgroundColor) {
        if (isAdded()) {
            // Same guard and swatch tinting as setTextColor, applied to the background color.
            textInfo.setBackgroundColor(newBackgroundColor);
            backgroundColorIcon.setColorFilter(newBackgroundColor);
        }
    }


    private void onAddTextClicked(View v) {
        notifyAddText();
    }

    private void onTextColorClicked(View v) {
        notifyTextColor();
    }

    private void onAlignRightClicked(View v) {
        applyAlignRight();
    }

    private void onBackgroundColorClicked(View v) {
        notifyBackgroundColor();
    }

    private void onFontClicked(View v) {
        notifyFont();
    }

    private void onUnderlineClicked(View v) {
        toggleUnderline();
    }

    private void onBoldClicked(View v) {
        toggleBold();
    }

    private void onStrikeThroughClicked(View v) {
        toggleStrikeThrough();
    }

    private void onItalicClicked(View v) {
        toggleItalic();
    }

    private void onAlignLeftClicked(View v) {
        applyAlignLeft();
    }

    private void onAlignCenterClicked(View v) {
        applyAlignCenter();
    }

    /**
     * Use this factory rather than the constructor. onCreate reads TextInfo only from the
     * arguments, so a fragment built directly has a null textInfo.
     */
    public static TextEditFragment newInstance(TextInfo textInfo) {
        Bundle args = new Bundle();
        args.putParcelable(TEXT_KEY, textInfo);

        TextEditFragment fragment = new TextEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void notifyAddText() {
        if (listener != null) {
            listener.onAddTextClick();
        }
    }


    /**
     * One alignment icon is tinted with selectedTint and the other two are reset to white, so the
     * three behave as a radio group.
     */
    private void applyAlignCenter() {
        int tint = getContext().getResources().getColor(AppResources.ColorRes.selectedTint);
        alignCenterIcon.setColorFilter(tint);
        alignLeftIcon.setColorFilter(Color.WHITE);
        alignRightIcon.setColorFilter(Color.WHITE);
        if (listener != null) {
            listener.onAlignmentChanged(Layout.Alignment.ALIGN_CENTER);
        }
    }

    private void applyAlignLeft() {
        int tint = getContext().getResources().getColor(AppResources.ColorRes.selectedTint);
        alignLeftIcon.setColorFilter(tint);
        alignCenterIcon.setColorFilter(Color.WHITE);
        alignRightIcon.setColorFilter(Color.WHITE);
        if (listener != null) {
            // ALIGN_NORMAL is the leading edge, which is the left side for left-to-right text.
            listener.onAlignmentChanged(Layout.Alignment.ALIGN_NORMAL);
        }
    }

    private void applyAlignRight() {
        int tint = getContext().getResources().getColor(AppResources.ColorRes.selectedTint);
        alignRightIcon.setColorFilter(tint);
        alignLeftIcon.setColorFilter(Color.WHITE);
        alignCenterIcon.setColorFilter(Color.WHITE);
        if (listener != null) {
            // ALIGN_OPPOSITE is the trailing edge, which is the right side for left-to-right text.
            listener.onAlignmentChanged(Layout.Alignment.ALIGN_OPPOSITE);
        }
    }

    private void notifyTextColor() {
        if (listener != null) {
            listener.onTextColorClick();
        }
    }

    /**
     * Underline is bit 0x20 of the paint flags kept in TextInfo. XOR flips only that
     * bit, so italic (0x10) and strike-through (8) keep their state. Example: 0x18 becomes 0x38.
     */
    private void toggleUnderline() {
        int currentFlags = textInfo.getPaintFlags();
        currentFlags ^= 0x20;
        // The state is read back from the flipped value, so the icon tint always matches what is
        // stored next.
        boolean isUnderlined = (currentFlags & 0x20) != 0;
        textInfo.setPaintFlags(currentFlags);
        underlineIcon.setColorFilter(isUnderlined ? getResources().getColor(AppResources.ColorRes.selectedTint) : Color.WHITE);
        if (listener != null) {
            listener.onUnderlineToggled();
        }
    }

    private void notifyFont() {
        if (listener != null) {
            listener.onFontClick();
        }
    }

    private void toggleBold() {
        // Bold is kept as its own boolean in TextInfo rather than as a bit of the flags int, so
        // toggling it never touches the other three styles.
        boolean newBoldState = !textInfo.isBold();
        textInfo.setBold(newBoldState);
        boldIcon.setColorFilter(newBoldState ? getResources().getColor(AppResources.ColorRes.selectedTint) : Color.WHITE);
        if (listener != null) {
            listener.onBoldToggled();
        }
    }

    /**
     * Italic is bit 0x10 of the same int that underline and strike-through share.
     */
    private void toggleItalic() {
        // Tương tự cho nghiêng
        int currentFlags = textInfo.getPaintFlags();
        currentFlags ^= 0x10;
        // Example: flags 0x20 become 0x30, so the italic icon is tinted while underline stays on.
        boolean isItalic = (currentFlags & 0x10) != 0;
        textInfo.setPaintFlags(currentFlags);
        italicIcon.setColorFilter(isItalic ? getResources().getColor(AppResources.ColorRes.selectedTint) : Color.WHITE);
        if (listener != null) {
            listener.onItalicToggled();
        }
    }

    private void notifyBackgroundColor() {
        if (listener != null) {
            listener.onTextBackgroundColorClick();
        }
    }

    /**
     * Strike-through is bit 8 of the shared flags int. Example: 0x30 becomes 0x38 and then back
     * to 0x30.
     */
    private void toggleStrikeThrough() {
        int currentFlags = textInfo.getPaintFlags();
        currentFlags ^= 8;
        boolean isStruckThrough = (currentFlags & 8) != 0;
        textInfo.setPaintFlags(currentFlags);
        strikeThroughIcon.setColorFilter(isStruckThrough ? getResources().getColor(AppResources.ColorRes.selectedTint) : Color.WHITE);
        if (listener != null) {
            listener.onStrikeThroughToggled();
        }
    }

    private void bindTextInfo() {
        // Returning early also skips adding the text watcher, so typed text is not forwarded when
        // no TextInfo was passed.
        if (textInfo == null) return;

        textInput.setText(textInfo.getText());
        colorIcon.setColorFilter(textInfo.getTextColor());
        backgroundColorIcon.setColorFilter(textInfo.getBackgroundColor());

        Layout.Alignment alignment = textInfo.getAlignment();
        // A missing alignment is shown as centered. Only the icon changes here; textInfo keeps its
        // null and the listener is not told.
        if (alignment == null) {
            alignment = Layout.Alignment.ALIGN_CENTER;
        }
        int tint = getContext().getResources().getColor(AppResources.ColorRes.selectedTint);
        // Only selected states are tinted. Unselected icons keep whatever tint the layout gives
        // them, because nothing here resets them to white.
        switch (alignment) {
            case ALIGN_NORMAL:
                alignLeftIcon.setColorFilter(tint);
                break;
            case ALIGN_CENTER:
                alignCenterIcon.setColorFilter(tint);
                break;
            case ALIGN_OPPOSITE:
                alignRightIcon.setColorFilter(tint);
                break;
        }

        if (textInfo.isBold()) {
            boldIcon.setColorFilter(tint);
        }
        // Uses the same bit tests as the toggle methods. Example: flags 0x28 tint the underline
        // and strike-through icons and leave italic untouched.
        int flags = textInfo.getPaintFlags();
        if ((flags & 0x20) != 0) {
            underlineIcon.setColorFilter(tint);
        }
        if ((flags & 8) != 0) {
            strikeThroughIcon.setColorFilter(tint);
        }
        if ((flags & 0x10) != 0) {
            italicIcon.setColorFilter(tint);
        }
        // The watcher is added after setText above, so filling in the stored text does not echo
        // back to the listener as an edit. Every later change sends the full current string.
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    listener.onTextChanged(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Each icon's click goes to an onXClicked wrapper, which forwards to the matching notify,
     * toggle or apply method.
     */
    private void bindClickListeners() {
        addTextButton.setOnClickListener(v -> onAddTextClicked(v));
        colorIcon.setOnClickListener(v -> onTextColorClicked(v));
        backgroundColorIcon.setOnClickListener(v -> onBackgroundColorClicked(v));
        fontButton.setOnClickListener(v -> onFontClicked(v));
        underlineIcon.setOnClickListener(v -> onUnderlineClicked(v));
        boldIcon.setOnClickListener(v -> onBoldClicked(v));
        strikeThroughIcon.setOnClickListener(v -> onStrikeThroughClicked(v));
        italicIcon.setOnClickListener(v -> onItalicClicked(v));
        alignLeftIcon.setOnClickListener(v -> onAlignLeftClicked(v));
        alignCenterIcon.setOnClickListener(v -> onAlignCenterClicked(v));
        alignRightIcon.setOnClickListener(v -> onAlignRightClicked(v));
    }

    /**
     * The handlers and bindTextInfo use these fields without null checks, so each ID must exist in
     * the inflated layout.
     */
    private void findViews(View view) {
        addTextButton = view.findViewById(AppResources.ViewIds.closeButton);
        colorIcon = view.findViewById(AppResources.ViewIds.colorIcon);
        backgroundColorIcon = view.findViewById(AppResources.ViewIds.backgroundColorIcon);
        fontButton = view.findViewById(AppResources.ViewIds.confirmButton);
        underlineIcon = view.findViewById(AppResources.ViewIds.underlineIcon);
        boldIcon = view.findViewById(AppResources.ViewIds.boldIcon);
        strikeThroughIcon = view.findViewById(AppResources.ViewIds.shadowIcon);
        italicIcon = view.findViewById(AppResources.ViewIds.italicIcon);
        alignLeftIcon = view.findViewById(AppResources.ViewIds.alignLeftIcon);
        alignCenterIcon = view.findViewById(AppResources.ViewIds.alignCenterIcon);
        alignRightIcon = view.findViewById(AppResources.ViewIds.alignRightIcon);

        textInput = view.findViewById(AppResources.ViewIds.textInput);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host Context that implements the interface becomes the listener; a parent
        // fragment is not consulted.
        if (context instanceof TextEditListener) {
            listener = (TextEditListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            textInfo = getArguments().getParcelable(TEXT_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(AppResources.LayoutIds.textEditFragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreate has already copied textInfo out of the arguments. The arguments
        // keep it, so a recreated instance reads the same TextInfo again.
        // Views must be found before listeners and state are bound, because both use these fields.
        findViews(view);
        bindClickListeners();
        bindTextInfo();
    }

}
