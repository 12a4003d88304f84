// Stand-in for the TD wear SDK (not served): its bind screen, started by the app inside its own package; a plain screen.
package com.tdtech.wear;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText("Bind a TD watch");
        setContentView(title);
    }
}
