/*
 * Opens the instruction screen once for every InstructionActivity.InstructionType value. For each,
 * it checks that the type's title and text strings appear, that the image view holds a drawable,
 * and that tapping OK finishes the screen.
 */
package mobi.evraren.garsavex.views.instruction;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.evraren.garsavex.R;

import static mobi.evraren.garsavex.testing.Screens.click;
import static mobi.evraren.garsavex.testing.Screens.find;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InstructionActivityTest {

    @Test
    public void eachStepTypeShowsTitleTextAndImageAndOkCloses() {
        for (InstructionActivity.InstructionType type : InstructionActivity.InstructionType.values()) {
            InstructionActivity screen = Robolectric.buildActivity(InstructionActivity.class,
                    InstructionActivity.createIntent(RuntimeEnvironment.getApplication(), type)).setup().get();
            // Each assertion carries the type's name, so a failure shows which type broke.
            assertNotNull(type.name(), find(screen, screen.getString(type.getTitleRes())));
            assertNotNull(type.name(), find(screen, screen.getString(type.getTextRes())));
            assertNotNull(type.name(), ((ImageView) screen.findViewById(R.id.instruction_image)).getDrawable());
            // OK is found by its visible label, and tapping it must finish this screen before the
            // loop builds the next one.
            click(screen, "OK");
            assertTrue(type.name(), screen.isFinishing());
        }
    }
}
