/*
 * Full-screen page that shows a title, text and picture for one instruction and closes when its OK
 * button is tapped. A caller builds the launch intent with createIntent, which stores the
 * InstructionType by its constant name. onCreate locks portrait, inflates the layout and wires the
 * button. bindInstruction then reads the name back and loads the three resources that constant
 * holds.
 */
package mobi.evraren.garsavex.views.instruction;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.layouts.GarsavexButton;
import mobi.evraren.garsavex.util.LanguageManager;

public class InstructionActivity extends AppCompatActivity {

    /**
     * bindInstruction requires the INSTRUCTION_TYPE extra set here; an intent without it makes
     * onCreate throw.
     */
    public static Intent createIntent(Context context, InstructionType instructionType) {
        Intent intent = new Intent(context, InstructionActivity.class);
        // Stored as name() because bindInstruction rebuilds the constant with valueOf, which needs
        // the exact constant name.
        intent.putExtra("INSTRUCTION_TYPE", instructionType.name());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    private void setupOkButton() {
        GarsavexButton okBtn = findViewById(R.id.instructions_ok_btn);
        okBtn.setOnClick(new GarsavexButton.OnClickCallback() {
            @Override
            public void onClick() {
                // Closes only this screen; no result is set for the caller.
                finish();
            }
        });
        okBtn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context first, so every resource this activity loads, including the texts
        // bound later, is read through the context LanguageManager returns.
        super.attachBaseContext(LanguageManager.wrapContext(base));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        // The layout must be set before setupOkButton and bindInstruction, since both look up
        // views by id and would get null otherwise.
        setContentView(R.layout.vrff_view_instruction);
        setupOkButton();

        bindInstruction();
    }

    private void bindInstruction() {
        // valueOf throws if the extra is missing or names no constant, as with an intent not built
        // by createIntent.
        InstructionActivity.InstructionType instructionType =
                InstructionType.valueOf(getIntent().getStringExtra("INSTRUCTION_TYPE"));

        TextView instructionTitle = findViewById(R.id.instruction_title);
        instructionTitle.setText(instructionType.getTitleRes());

        TextView instructionText = findViewById(R.id.instruction_text);
        instructionText.setText(instructionType.getTextRes());

        ImageView instructionImage = findViewById(R.id.instruction_image);
        // A null theme loads the drawable without theme attributes applied.
        instructionImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), instructionType.getImageRes(), null));
    }


    /**
     * Each constant bundles a title string, a guide text string and a picture drawable, in
     * constructor order.
     */
    public enum InstructionType {
        PORTRAIT(R.string.vrff_hint_portrait, R.string.vrff_info_portrait_guide, R.drawable.vrff_instruction_portrait),
        DOC_FRONT(R.string.vrff_hint_doc_front_title, R.string.vrff_info_document_front_guide, R.drawable.vrff_instruction_front),
        DOC_BACK(R.string.vrff_hint_doc_back_title, R.string.vrff_info_document_back_guide, R.drawable.vrff_instruction_back),
        PORTRAIT_AND_DOC(R.string.vrff_hint_portrait_doc_title, R.string.vrff_info_portrait_document_guide, R.drawable.vrff_instruction_portrait_and_doc),
        PASSPORT(R.string.vrff_hint_doc_passport, R.string.vrff_info_passport_guide, R.drawable.vrff_instruction_passport);

        @StringRes
        private final int titleRes;
        @StringRes
        private final int textRes;
        @DrawableRes
        private final int imageRes;

        InstructionType(int titleRes, @StringRes int textRes, int imageRes) {
            this.titleRes = titleRes;
            this.textRes = textRes;
            this.imageRes = imageRes;
        }

        @StringRes
        int getTextRes() {
            return textRes;
        }

        @DrawableRes
        int getImageRes() {
            return imageRes;
        }

        @StringRes
        int getTitleRes() {
            return titleRes;
        }

    }

}
