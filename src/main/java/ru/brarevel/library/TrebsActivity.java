/*
 * A plain screen with a toolbar used as the action bar and a close action; MainActivity opens it
 * for the elitsy link type. Through ToolbarActivity it exposes the toolbar and can remove its
 * navigation icon. toolbar stays null until onCreate has run.
 */
package ru.brarevel.library;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ru.eyescream.kanon.R;

public class TrebsActivity extends AppCompatActivity implements ToolbarActivity {
	private Toolbar toolbar;

	@Override
	public void hideNavigationIcon() {
		toolbar.setNavigationIcon(null);
	}

	@Override
	public Toolbar getToolbar() {
		return toolbar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trebs);

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.toolbar_trebs, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_close) {
			finish();
		}
		// Close finishes the activity, and the item is still passed on to the superclass.
		return super.onOptionsItemSelected(item);
	}
}
