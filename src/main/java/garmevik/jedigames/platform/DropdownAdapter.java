/*
 * Feeds saved accounts into a dropdown list. setData supplies the list, and getView builds one row
 * per entry showing the account and, when one is stored, its last login time formatted by
 * getTimeRange. Taps go to the callback from setCallback. Tapping the row passes account and
 * password to chooseCallback, and tapping the close icon passes account and position to
 * deleteCallback. getCount and the click handlers use list and callback directly, so setData and
 * setCallback must run before the list is shown. Resource ids are looked up by name against the
 * login activity's static instance.
 */
package garmevik.jedigames.platform;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

class DropdownAdapter extends BaseAdapter {

	private List<AccountInfo> list;

	private LayoutInflater layoutInflater;

	private Context context;

	private ImageView close;

	private TextView content;

	private TextView loginTimeTV;
	// 回调函数对象
	private DropdownListCallback callback;

	public DropdownAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<AccountInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each call inflates a new row, so the close, content and loginTimeTV fields always point at
	 * the views of the row built most recently.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 获取layout配置器以初始化item布局
		layoutInflater = LayoutInflater.from(context);
		// 获取当前item布局文件
		View view = layoutInflater.inflate(GarmeVikRESFinder.getId(GarmeVikActivityLogin.sInstance, "layout", "garmevik_list_row"), null);
		close = (ImageView) view.findViewById(GarmeVikRESFinder.getId(GarmeVikActivityLogin.sInstance, "id", "garmevik_close_row"));
		// 将数据与item布局中组件映射起来
		final String account = list.get(position).getAccount();
		content = (TextView) view.findViewById(GarmeVikRESFinder.getId(GarmeVikActivityLogin.sInstance, "id", "garmevik_text_account"));
		loginTimeTV= (TextView) view.findViewById(GarmeVikRESFinder.getId(GarmeVikActivityLogin.sInstance, "id", "garmevik_tv_show_login_time"));
		RelativeLayout rlAcc= (RelativeLayout) view.findViewById(GarmeVikRESFinder.getId(GarmeVikActivityLogin.sInstance, "id", "garmevik_rl_acc"));

		final String pwd=list.get(position).getPwd();
		String lastLoginTime=list.get(position).getLastLoginTime();
		content.setText(account);
		// When the time is null or empty, the label keeps its text from the layout.
		if(!TextUtils.isEmpty(lastLoginTime)){
			loginTimeTV.setText("上次登陆时间："+GarmeVikFormatCurrentData.getTimeRange(lastLoginTime));
		}
		// The listeners capture account, pwd and position as final locals, so each row reports its
		// own values even after later rows overwrite the fields.
		rlAcc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callback.chooseCallback(account,pwd);
			}
		});

		// 删除按钮支持
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					callback.deleteCallback(account, position);
				} catch (Exception e) {

				}
			}
		});
		return view;
	}

	public void setCallback(DropdownListCallback callback) {
		// 设置回调函数
		this.callback = callback;
	}

}
