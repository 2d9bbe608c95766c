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

/**
 * Editor panel for one text item: edits a TextInfo read from the arguments and reports each user
 * action to the host through TextEditListener.
 */
public class TextEditFragment extends BaseFragment {

    public interface TextEditListener {
        void onCancel();

        void onApply();

        void onColorPickerRequested();

        void onConfirm();

        void onUnderlineToggled();

        void onBoldToggled();

        void onShadowToggled();

        void onItalicToggled();

        void onTextChanged2(String text);

        void onAlignmentChanged(Layout.Alignment alignment);
    }

    private static final String TEXT_KEY = "text_key";

    private ImageView closeButton;
    private ImageView colorIcon;
    private ImageView backgroundColorIcon;
    private ImageView confirmButton;
    private ImageView underlineIcon;
    private ImageView boldIcon;
    private ImageView shadowIcon;
    private ImageView italicIcon;
    private ImageView alignLeftIcon;
    private ImageView alignCenterIcon;
    private ImageView alignRightIcon;

    private EditText textInput;
    private TextInfo textInfo;

    private TextEditListener listener;

    /**
     * Ignored unless the fragment is added; a color set before attach is dropped, not queued.
     */
    public void setTextColor(int newTextColor) {
        if (isAdded()) {
            textInfo.setTextColor(newTextColor);
            colorIcon.setColorFilter(newTextColor);
        }
    }

    public void setBackgroundColor(int newBackgroundColor) {
        if (isAdded()) {
            // The incoming color is stored through setTextSize, and bindTextInfo reads it back
            // from getTextSize for the background icon.
            textInfo.setTextSize(newBackgroundColor);
            backgroundColorIcon.setColorFilter(newBackgroundColor);
        }
    }


    private void onCloseClicked(View v) {
        notifyCancel();
    }

    private void onDoneClicked(View v) {
        notifyApply();
    }

    private void onAlignRightClicked(View v) {
        applyAlignRight();
    }

    private void onConfirmClicked(View v) {
        notifyColorPicker();
    }

    private void onApplyClicked(View v) {
        notifyConfirm();
    }

    private void onUnderlineClicked(View v) {
        toggleUnderline();
    }

    private void onBoldClicked(View v) {
        toggleBold();
    }

    private void onShadowClicked(View v) {
        toggleShadow();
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
     * The TextInfo travels as a Parcelable under TEXT_KEY and is read back in onCreate.
     */
    public static TextEditFragment newInstance(TextInfo textInfo) {
        Bundle args = new Bundle();
        args.putParcelable(TEXT_KEY, textInfo);

        TextEditFragment fragment = new TextEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void notifyCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }


    /**
     * The three align methods keep exactly one align icon tinted and the other two white before
     * notifying the listener.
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
            // ALIGN_NORMAL is start-aligned, which is left for left-to-right text.
            listener.onAlignmentChanged(Layout.Alignment.ALIGN_NORMAL);
        }
    }

    private void applyAlignRight() {
        int tint = getContext().getResources().getColor(AppResources.ColorRes.selectedTint);
        alignRightIcon.setColorFilter(tint);
        alignLeftIcon.setColorFilter(Color.WHITE);
        alignCenterIcon.setColorFilter(Color.WHITE);
        if (listener != null) {
            // ALIGN_OPPOSITE is end-aligned, which is right for left-to-right text.
            listener.onAlignmentChanged(Layout.Alignment.ALIGN_OPPOSITE);
        }
    }

    private void notifyApply() {
        if (listener != null) {
            listener.onApply();
        }
    }

    /**
     * Underline is bit 0x20 of the int kept in TextInfo's letterSpacing field. XOR flips only that
     * bit, so italic (0x10) and shadow (8) keep their state. Example: 0x18 becomes 0x38.
     */
    private void toggleUnderline() {
        int currentFlags = textInfo.getLetterSpacing();
        currentFlags ^= 0x20;
        boolean isUnderlined = (currentFlags & 0x20) != 0;
        textInfo.setLetterSpacing(currentFlags);
        underlineIcon.setColorFilter(isUnderlined ? getResources().getColor(AppResources.ColorRes.selectedTint) : Color.WHITE);
        if (listener != null) {
            listener.onUnderlineToggled();
        }
    }

    private void notifyConfirm() {
        if (listener != null) {
            listener.onConfirm();
        }
    }

    private void toggleBold() {
        boolean newBoldState = !textInfo.isBold();
        textInfo.setBold(newBoldState);
        boldIcon.setColorFilter(newBoldState ? getResources().getColor(AppResources.ColorRes.selectedTint) : Color.WHITE);
        if (listener != null) {
            listener.onBoldToggled();
        }
    }

    /**
     * Italic is bit 0x10 of the same int that underline and shadow share.
     */
    private void toggleItalic() {
        // Tương tự cho nghiêng
        int currentFlags = textInfo.getLetterSpacing();
        currentFlags ^= 0x10;
        boolean isItalic = (currentFlags & 0x10) != 0;
        textInfo.setLetterSpacing(currentFlags);
        italicIcon.setColorFilter(isItalic ? getResources().getColor(AppResources.ColorRes.selectedTint) : Color.WHITE);
        if (listener != null) {
            listener.onItalicToggled();
        }
    }

    private void notifyColorPicker() {
        if (listener != null) {
            listener.onColorPickerRequested();
        }
    }

    /**
     * Shadow is bit 8 of the shared flags int. Example: 0x30 becomes 0x38 and then back to 0x30.
     */
    private void toggleShadow() {
        int currentFlags = textInfo.getLetterSpacing();
        currentFlags ^= 8;
        boolean isItalic = (currentFlags & 8) != 0;
        textInfo.setLetterSpacing(currentFlags);
        shadowIcon.setColorFilter(isItalic ? getResources().getColor(AppResources.ColorRes.selectedTint) : Color.WHITE);
        if (listener != null) {
            listener.onShadowToggled();
        }
    }

    /**
     * Copies the TextInfo state into the views. With no TextInfo it returns before any state is
     * shown and before the TextWatcher is added.
     */
    private void bindTextInfo() {
        if (textInfo == null) return;

        textInput.setText(textInfo.getText());
        colorIcon.setColorFilter(textInfo.getTextColor());
        backgroundColorIcon.setColorFilter(textInfo.getTextSize());

        Layout.Alignment alignment = textInfo.getAlignment();
        // A missing alignment is shown as centered.
        if (alignment == null) {
            alignment = Layout.Alignment.ALIGN_CENTER;
        }
        int tint = getContext().getResources().getColor(AppResources.ColorRes.selectedTint);
        // Only the matching icon is tinted here; the other icons keep whatever tint the layout
        // gives them.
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
        int flags = textInfo.getLetterSpacing();
        if ((flags & 0x20) != 0) {
            underlineIcon.setColorFilter(tint);
        }
        if ((flags & 8) != 0) {
            shadowIcon.setColorFilter(tint);
        }
        if ((flags & 0x10) != 0) {
            italicIcon.setColorFilter(tint);
        }
        // Added after setText, so loading the initial text does not reach the listener as a user
        // edit.
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    // Called on every keystroke with the full current text.
                    listener.onTextChanged2(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void bindClickListeners() {
        closeButton.setOnClickListener(v -> onCloseClicked(v));
        // The text color icon sends onApply, not a color picker request.
        colorIcon.setOnClickListener(v -> onDoneClicked(v));
        // The background color icon sends onColorPickerRequested.
        backgroundColorIcon.setOnClickListener(v -> onConfirmClicked(v));
        // The confirm button sends onConfirm.
        confirmButton.setOnClickListener(v -> onApplyClicked(v));
        underlineIcon.setOnClickListener(v -> onUnderlineClicked(v));
        boldIcon.setOnClickListener(v -> onBoldClicked(v));
        shadowIcon.setOnClickListener(v -> onShadowClicked(v));
        italicIcon.setOnClickListener(v -> onItalicClicked(v));
        alignLeftIcon.setOnClickListener(v -> onAlignLeftClicked(v));
        alignCenterIcon.setOnClickListener(v -> onAlignCenterClicked(v));
        alignRightIcon.setOnClickListener(v -> onAlignRightClicked(v));
    }

    private void findViews(View view) {
        closeButton = view.findViewById(AppResources.ViewIds.closeButton);
        colorIcon = view.findViewById(AppResources.ViewIds.colorIcon);
        backgroundColorIcon = view.findViewById(AppResources.ViewIds.backgroundColorIcon);
        confirmButton = view.findViewById(AppResources.ViewIds.confirmButton);
        underlineIcon = view.findViewById(AppResources.ViewIds.underlineIcon);
        boldIcon = view.findViewById(AppResources.ViewIds.boldIcon);
        shadowIcon = view.findViewById(AppResources.ViewIds.shadowIcon);
        italicIcon = view.findViewById(AppResources.ViewIds.italicIcon);
        alignLeftIcon = view.findViewById(AppResources.ViewIds.alignLeftIcon);
        alignCenterIcon = view.findViewById(AppResources.ViewIds.alignCenterIcon);
        alignRightIcon = view.findViewById(AppResources.ViewIds.alignRightIcon);

        textInput = view.findViewById(AppResources.ViewIds.textInput);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener is set only when the host context implements TextEditListener; otherwise
        // every notification is dropped.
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
