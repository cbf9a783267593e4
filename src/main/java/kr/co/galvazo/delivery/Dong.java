/*
 * Lists the address entries passed in the launching intent as a parcelable Man_Info list and lets
 * the user pick one. onCreate turns each entry into a Juso_Item of mcode, sido and a joined
 * gugun/dong/ri string. The adapter renders one row per item with a select button tagged with its
 * position. A tap hands that position to itemActivity, which puts the chosen item's three strings
 * on the launching intent and returns it as RESULT_OK.
 */
package kr.co.galvazo.delivery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class Dong extends Activity {

	private ListView list_item;
	
	private Intent intent;
	private ArrayList<Juso_Item> juso_item_array;
	private ArrayList<Man_Info> Items_Juso;
	
	private JusoAdapter juso_adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.donglist);
		
		intent = getIntent();
		
		Items_Juso = intent.getParcelableArrayListExtra("Items_Juso");
		
		// 주소 목록 표시 부분
		list_item = (ListView) findViewById(R.id.dong_list);
		juso_item_array = new ArrayList<Juso_Item>();
		// The Items_Juso extra must be present, since a missing extra leaves the list null and
		// size() would then throw.
		for (int i = 0; i < Items_Juso.size(); i++) {
			// The parts are joined with single spaces and only the ends are trimmed. So gugun "A",
			// dong "B" and ri "" give "A B", while an empty dong between two parts would leave a
			// double space.
			Juso_Item juso_item = new Juso_Item(Items_Juso.get(i).man_mcode, Items_Juso.get(i).man_sido, (Items_Juso.get(i).man_gugun + " " + Items_Juso.get(i).man_dong + " " + Items_Juso.get(i).man_ri).trim());
			juso_item_array.add(juso_item);
		}

		juso_adapter = new JusoAdapter(this, R.layout.donglist_item, juso_item_array);
		list_item.setAdapter(juso_adapter);
		
	}
	
	/**
	 * Row model holding the three display strings for one address, set once in the constructor.
	 */
	private static class Juso_Item {
		private String juso_mcode;
		private String juso_sido;
		private String juso_gugun_dong_ri;

		public Juso_Item(String _mcode, String _sido, String _gugun_dong_ri) {
			juso_mcode = _mcode;
			juso_sido = _sido;
			juso_gugun_dong_ri = _gugun_dong_ri;
		}

		public String getMcode() {
			return juso_mcode;
		}

		public String getSido() {
			return juso_sido;
		}

		public String getGugunDongRi() {
			return juso_gugun_dong_ri;
		}
	}
	
	private class JusoAdapter extends ArrayAdapter {

		private ArrayList items;

		public JusoAdapter(Context context, int textViewResourceId, ArrayList items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		/**
		 * convertView is reused when the list recycles a row, and donglist_item is inflated only
		 * when none is given. Every field is then bound again, so no text from an earlier row
		 * remains.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.donglist_item, null);
			}
			Juso_Item p = (Juso_Item) items.get(position);
			if (p != null) {
				TextView tv_mcode = (TextView) v.findViewById(R.id.dong_mcode);
				TextView tv_sido = (TextView) v.findViewById(R.id.dong_sido);
				TextView tv_gugundongri = (TextView) v.findViewById(R.id.dong_gugundongri);
				
				Button select_btn = (Button) v.findViewById(R.id.send_dong);
				// The row position is stored as the button tag so the shared click handler can
				// recover which item was chosen. setFocusable(false) stops the button from taking
				// focus away from the list row.
				select_btn.setTag(position);
				select_btn.setFocusable(false);
				
				if(tv_mcode != null) tv_mcode.setText(p.getMcode());
				if(tv_sido != null) tv_sido.setText(p.getSido());
				if(tv_gugundongri != null) tv_gugundongri.setText(p.getGugunDongRi());
				
				if(select_btn != null) {
					select_btn.setText("선택");
					select_btn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The tag goes back to an int through its string form and indexes
							// juso_item_array, the same list the adapter holds.
							int pos = StringUtils.string2int(v.getTag().toString());
							itemActivity(pos);

						}
					});
				}
			}
			return v;
		}
	}
	
	// 해당 아이템 클릭시
	private void itemActivity(int pos) {
		final Juso_Item p = juso_item_array.get(pos);
		try {
			String mcode = p.getMcode();
			String sido = p.getSido();
			String gugundongri = p.getGugunDongRi();
			
			// The intent that started this activity is reused as the result, so the caller gets
			// its original extras plus mMcode, mSido and mGugunDongRi.
			Intent intent = getIntent();
			intent.putExtra("mMcode", mcode);
			intent.putExtra("mSido", sido);
			intent.putExtra("mGugunDongRi", gugundongri);
			setResult(RESULT_OK, intent);
			finish();

		} catch (Exception e) {
			
		}
	}
}
