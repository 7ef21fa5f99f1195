/*
 * Renders one numbered entry of a vertical step list. Each constructor inflates the same layout
 * into this view and caches the index text, the message text and the two rail views, and the
 * caller then fills in the text and hides the rails at the ends of the list.
 */
package mobi.evraren.garsavex.views.intro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.evraren.garsavex.R;

public class IntroMessageItemView extends LinearLayout {

    private TextView indexView;
    private TextView messageView;
    private View topRail;
    private View bottomRail;

    public IntroMessageItemView(Context context) {
        super(context);
        // Inflating with this view as root attaches the layout's children to it, so initViews must
        // run afterwards or its lookups would find nothing.
        inflate(context, R.layout.vrff_intro_message, this);
        initViews();
    }

    private void initViews() {
        indexView = (TextView) findViewById(R.id.intro_index);
        messageView = (TextView) findViewById(R.id.intro_message);
        topRail = findViewById(R.id.top_rail);
        bottomRail = findViewById(R.id.bottom_rail);
    }

    public void hideBottomRail(){
        // INVISIBLE hides the rail but keeps its layout space, whereas GONE would take it out of
        // the layout.
        bottomRail.setVisibility(INVISIBLE);
    }
    public void hideTopRail(){
        topRail.setVisibility(INVISIBLE);
    }

    public void setMessage(String message){
        messageView.setText(message);
    }
    public void setMessageIndex(int index){
        // The index is shown as plain decimal text, e.g. 3 becomes "3".
        indexView.setText(String.valueOf(index));
    }

    public IntroMessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.vrff_intro_message, this);
        initViews();
    }

    public IntroMessageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.vrff_intro_message, this);
        initViews();
    }
}
