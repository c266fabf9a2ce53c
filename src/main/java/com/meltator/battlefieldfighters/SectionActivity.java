package com.meltator.battlefieldfighters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.List;

/**
 * The launcher screen. It lists the aircraft of Data in flattened order, with the air force's
 * name above the first aircraft of each section. A tap starts the game with that aircraft.
 */
public class SectionActivity extends Activity {

	/**
	 * The flattened index of the chosen aircraft, which FighterList reads on create.
	 */
	static int posicion = 0;
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_section);

		adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(new AdRequest());

		ListView lsComposer = (ListView) findViewById(R.id.lsComposer);
		lsComposer.setAdapter(new ComposerAdapter());
		lsComposer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				posicion = position;
				FighterList.startgame++;
				startActivity(new Intent(SectionActivity.this, FighterList.class));
			}
		});

		AppRater.appLaunched(this);
		AppRecommends.appLaunched(this);
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.removeAllViews();
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * One row per aircraft; the header shows only on the first row of a section.
	 */
	class ComposerAdapter extends BaseAdapter {
		private List<Composer> composers = Data.getFlattenedData();
		private List<Pair<String, List<Composer>>> sections = Data.getAllData();

		@Override
		public int getCount() {
			return composers.size();
		}

		@Override
		public Object getItem(int position) {
			return composers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = getLayoutInflater().inflate(R.layout.item_composer, parent, false);
			}
			Composer composer = composers.get(position);
			((ImageView) row.findViewById(R.id.lImage)).setImageResource(composer.icon);
			((TextView) row.findViewById(R.id.lName)).setText(composer.name);
			((TextView) row.findViewById(R.id.lYear)).setText(composer.description);

			TextView header = (TextView) row.findViewById(R.id.header);
			header.setVisibility(View.GONE);
			int first = 0;
			for (Pair<String, List<Composer>> section : sections) {
				if (first == position) {
					header.setText(section.first);
					header.setVisibility(View.VISIBLE);
				}
				first += section.second.size();
			}
			return row;
		}
	}
}
