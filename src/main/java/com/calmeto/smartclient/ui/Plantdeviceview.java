/*
 * A RelativeLayout that shows one plant's device list, switching between pumps (the device type
 * sent as 3585) and collectors, with pull-to-refresh, paging, search, a status filter and a sort
 * order. initView must run first, because it stores the context, finds the child views, builds the
 * adapters and the progress dialog, and then starts the first load. Each request goes through
 * NetWorkUtil. Its reply comes back to one of three Handlers, which pick the request by comparing
 * Message.what with the hashCode of the stored request URL. Per-row follow-up requests are matched
 * the same way, through two maps keyed by the URL hash. Tapping a row copies the shown list into a
 * static list on Utils, then starts a detail activity with the row's identifiers as extras.
 */
package com.calmeto.smartclient.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.activitys.CaijiqiinfoAct;
import com.calmeto.smartclient.activitys.ChargerActivity;
import com.calmeto.smartclient.activitys.DeviceBoxesActivity;
import com.calmeto.smartclient.activitys.DianbiaoAct;
import com.calmeto.smartclient.activitys.EnergyStorageActivity;
import com.calmeto.smartclient.activitys.FanggudaoAct;
import com.calmeto.smartclient.activitys.NibainqiinfoAct;
import com.calmeto.smartclient.adapter.CaijiqiAdapter;
import com.calmeto.smartclient.adapter.DeviceAdapter;
import com.calmeto.smartclient.adapter.EnerageStorageAdapter;
import com.calmeto.smartclient.adapter.JiaceyiAdapter;
import com.calmeto.smartclient.adapter.NibianqiAdapter;
import com.calmeto.smartclient.bean.CaijiqiBean;
import com.calmeto.smartclient.bean.Databean;
import com.calmeto.smartclient.bean.DeviceBean;
import com.calmeto.smartclient.bean.EnergyStorageBean;
import com.calmeto.smartclient.bean.Jianceyibean;
import com.calmeto.smartclient.bean.NibainqiBean;
import com.calmeto.smartclient.bean.Nibainqiinfo;
import com.calmeto.smartclient.bean.Popbean;
import com.calmeto.smartclient.constant.DicConstants;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.eneity.MonitorDeviceBean;
import com.calmeto.smartclient.eneity.Rsp;
import com.calmeto.smartclient.utils.L;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;
import com.calmeto.smartclient.utils.response.ServerJsonGenericsCallback;
import com.calmeto.smartclient.xlistview.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the XListView listener, so pull-to-refresh lands in onRefresh and pull-up lands in
 * onLoadMore.
 */
@SuppressLint("DefaultLocale")
public class Plantdeviceview extends RelativeLayout implements XListView.IXListViewListener {

	/**
	 * Flips the arrow of the popup that just closed back to where it was. Each popup opener flips
	 * it once on show, so this second flip restores it.
	 */
	private PopupWindow.OnDismissListener dismissListener = () -> Plantdeviceview.this.setAnimationRote();

	private EditText queryplant_ed;
	/**
	 * A new popup is built on every open and stored here; itemClickListener dismisses whichever
	 * popup was stored last.
	 */
	private SpinnerPopwindow mSpinerPopWindow;
	private TextView top_plantname;
	private ImageView back;
	private RelativeLayout titleLay;
	private RelativeLayout saixuan_lay;
	private RelativeLayout xiala_lay;
	private RelativeLayout paixulay;
	private ImageView paixuIv;
	private ImageView saixuanIv;
	private TextView saixuantv;
	/**
	 * The adapters are created in initView over the list fields below. Lists are cleared and
	 * filled in place rather than replaced, so each adapter keeps seeing its list.
	 */
	private NibianqiAdapter niBianAdapter ;
	private NibianqiAdapter smallInteverAdapter;
	private NibianqiAdapter shuiBengAdapter ;
	private CaijiqiAdapter caiJiQiAdapter ;
	private EnerageStorageAdapter enerageStorageAdapter;


	private TextView paixutv;
	private LinearLayout lay2;
	private XListView lv;
	private ImageView addcijiqi;
	private ImageView sousuo;
	private ImageView deviceselect;
	/**
	 * Shown before requests and dismissed by the reply handlers; it is created in initView, so no
	 * request should start before that.
	 */
	CustomProgressDialog dialog;
	private Context context;
	private JiaceyiAdapter jianceyiadapter;
	private DeviceAdapter dianBiaoAdapter;
	private DeviceAdapter huiLiuXiangAdaper;
	private DeviceAdapter fangGuDaoAdapter;
	/**
	 * Static, so every instance shares it. It holds the plant id passed to the latest initView
	 * call and supplies the plantid for most queries.
	 */
	public static String id="";
	/**
	 * Reset to 0 by initView and refershListData; getjianceyidata stops early once it reaches the
	 * size of jianceyidata.
	 */
	private int x = 0;
	private int jianceyiindex = 0;
	private List<Databean> shujumx = new ArrayList<Databean>();
	private List<NibainqiBean> nibainqidata = new ArrayList<NibainqiBean>();
	private List<NibainqiBean> shuibengdata = new ArrayList<NibainqiBean>();
	private List<NibainqiBean> smallInteverData = new ArrayList<>();
	private List<EnergyStorageBean> energyStorageData = new ArrayList<>();
	private List<Nibainqiinfo> allnibainqi=new ArrayList<Nibainqiinfo>();
	private List<Nibainqiinfo> alldevice=new ArrayList<Nibainqiinfo>();
	private List<CaijiqiBean> caijiqi = new ArrayList<CaijiqiBean>();
	private List<CaijiqiBean> allcaijiqi = new ArrayList<CaijiqiBean>();
	private List<DeviceBean> dianbiao = new ArrayList<>();
	private List<DeviceBean> huiliuxiang = new ArrayList<>();
	private List<DeviceBean> fanggudao = new ArrayList<>();
	private List<NibainqiBean> devChargerList = new ArrayList<>();

	private boolean dianbiaofs;
	private boolean fgdfs;
	/**
	 * Options of the device type popup, built once by initData from queryImage and queryText; a
	 * chosen position becomes deviceType.
	 */
	private List<Popbean> typle = new ArrayList<Popbean>();
	/**
	 * Options of the popup built from sortTypeImage and sortTypeText; a chosen position becomes
	 * sortIndex.
	 */
	private List<Popbean> paixu = new ArrayList<Popbean>();
	/**
	 * Options of the status popup, in the order of deviceStatusList, so a chosen position is also
	 * the index into that array.
	 */
	private List<Popbean> satatus = new ArrayList<>();
	private boolean isjianceyi;
	/**
	 * Which popup is open: 0 for device type, 1 for sort order, 2 for status. itemClickListener
	 * reads it to route a pick, and setAnimationRote reads it to choose which arrow to turn.
	 */
	private int index;
	private String searchStr;

	private int style = 0;// 当前列表类型，与deviceType一致

	private Calendar calendar = null;

	private List<Jianceyibean> jianceyidata = new ArrayList<Jianceyibean>();
	private int dianbiaoindex = 0;
	private int fgdindex = 0;
	private int esIndex; //储能index
	/**
	 * Tracks whether the search box is shown; the search button flips it on each tap.
	 */
	private boolean isQueryPlantShow = false;
	private String plantId = "";
	private boolean isSearching = false; // 是否处于搜索状态下

	// 设备数据
	private final int[] queryImage = {R.drawable.nibainqi, R.drawable.caijiqi_abc};
	private final int[] queryText = {R.string.device_Water_pump, R.string.shucaiqi};

	/**
	 * The six images, six texts and six deviceStatusList codes are parallel: position i of the
	 * status popup uses entry i of each.
	 */
	private final int[] deviceStatusImage ={R.drawable.all, R.drawable.greenyuandian, R.drawable.yellowyuandian,
			R.drawable.redyuandian, R.drawable.point_blue, R.drawable.huiseyuandian};
	private final int[] deviceStatusText ={R.string.all_status, R.string.zc, R.string.jg, R.string.gz, R.string.status_standy, R.string.lx};

	// 排序数据，和mSpinerPopWindow的顺序要对应
	private final int[] sortTypeImage = {R.drawable.shouzimuz, R.drawable.shouzimu};
	private final int[] sortTypeText = {R.string.sort_device_name, R.string.sort_device_name_reverse};

	/**
	 * Indexed by deviceType to find the list to empty before a new query. Slots 0 and 2 are the
	 * same pump list, and slot 1 is the collector list.
	 */
	private final List[] beanResult = {
			shuibengdata,
			caijiqi,
			shuibengdata};

	// -1 表示采集器
	private final  int[] deviceTypeList = {
			3585,
			-1
	};

	/**
	 * Status codes sent as &status=. The -1 in slot 0 means no status filter, so picking "all"
	 * adds nothing; for example, popup position 2 sends status=4.
	 */
	private final int[] deviceStatusList = {-1, 0, 4, 2, 3, 1};

	/**
	 * Position picked in the type popup. It indexes deviceTypeList, adapterList and beanResult,
	 * and selects which branch appendDeviceData fills.
	 */
	private int deviceType = 0;
	private int deviceStatusTag = 0;

	/**
	 * Text used when a reply lacks a meter parameter, and also for every reading of a monitor
	 * whose status is 1.
	 */
	private String DATA_NULL = "0.0";

	/**
	 * Only slots 0 and 1 are filled in initView, so code that reads a slot checks for null before
	 * notifying.
	 */
	private Adapter[] adapterList = new Adapter[3];

	/**
	 * Zero-based page of ten rows, sent to the server. total holds the row count from the latest
	 * device reply, and onLoadMore compares page * 10 with it.
	 */
	private int page = 0;

	private int total = 0;

	/**
	 * refershListData stops the refresh and load-more indicators after this many milliseconds,
	 * whether or not the reply has arrived.
	 */
	private static final int SLEEP_TIME = 2 * 1000;

	private boolean isRefreshAll = false;

	/**
	 * Indexed by sortIndex: position 0 sends orderBy=descAlias and position 1 sends ascAlias.
	 * sortIndex -1 leaves orderBy out.
	 */
	private String[] sortByAliasArray = {"descAlias", "ascAlias"};
	private int sortIndex = -1;

	/**
	 * Only inflates the layout; the view stays unusable until initView is called.
	 */
	public Plantdeviceview(Context context) {
		super(context);

		setContentView();

	}


	/**
	 * Constructor used when inflating from XML; like the other one, it leaves all setup to
	 * initView.
	 */
	public Plantdeviceview(Context context, AttributeSet attrs) {
		super(context, attrs);

		setContentView();
	}


	/**
	 * View.inflate with this as root attaches the plantdevice layout's views as children of this
	 * RelativeLayout, so the findViewById calls in initView can find them.
	 */
	void setContentView() {
		View.inflate(getContext(), R.layout.plantdevice, this);
	}


	/**
	 * Builds the three popup option lists. Each is filled only while empty, so a second initView
	 * does not add duplicate rows. It reads the context field, which initView sets just before
	 * calling it.
	 */
	private void initData() {
		if (typle.size() == 0) {
			for (int i = 0; i < queryImage.length; i++) {
				Popbean bean = new Popbean();
				bean.setDrawable(getResources().getDrawable(queryImage[i]));
				bean.setName(context.getResources().getString(queryText[i]));
				typle.add(bean);
			}
		}


		if (paixu.size() == 0) {
			for (int i = 0; i < sortTypeImage.length; i++) {
				Popbean bean = new Popbean();
				bean.setDrawable(getResources().getDrawable(sortTypeImage[i]));
				bean.setName(context.getResources().getString(sortTypeText[i]));
				paixu.add(bean);
			}
	
		}
		if (satatus.size() == 0) {
			for (int i = 0; i < deviceStatusImage.length; i++) {
				Popbean bean = new Popbean();
				bean.setName(getResources().getString(deviceStatusText[i]));
				bean.setDrawable(getResources().getDrawable(deviceStatusImage[i]));
			
				satatus.add(bean);
			
			}
			
			
		}
	}

	/**
	 * Entry point for showing a plant. It stores the plant id both per instance and in the static
	 * id, stores the name in shared preferences, and wires up views and adapters. It then shows
	 * the dialog and loads the first page. style is reset to 0, but deviceType, sortIndex and the
	 * search text keep their earlier values, so the first load uses them.
	 */
	public void initView(String plantid, String plantname, Context context) {
		this.context = context;

		plantId = plantid;
		initData();
		style = 0;
		// When the shared static pump list is empty, the local pump lists are emptied too.
		if (Utils.nibainqidata.size() == 0) {
			nibainqidata.clear();
			nibianqidata1.clear();
			
		}
		comparator = new PinyinComparator();
		// Taken once here. getdata, getfgddata and refershListData all use this fixed moment, so
		// the date they send is the day of initView, not the day of the request.
		calendar = Calendar.getInstance();

		back = (ImageView) findViewById(R.id.back);

	lay2 = (LinearLayout) findViewById(R.id.lay2);
		saixuantv = (TextView) findViewById(R.id.saixuantv);
		paixutv = (TextView) findViewById(R.id.paixutv);
		xiala_lay = (RelativeLayout) findViewById(R.id.xiala_lay);
		paixulay = (RelativeLayout) findViewById(R.id.paixulay);
		saixuan_lay = (RelativeLayout) findViewById(R.id.saixuan_lay);

		lv = (XListView) findViewById(R.id.lv);

		SharedPreferencesUtils.setData(context, "plant", plantname);
		id = plantid;
		queryplant_ed = (EditText) findViewById(R.id.queryplant_ed);

		addcijiqi = (ImageView) findViewById(R.id.addcaijiqi);
		deviceselect = (ImageView) findViewById(R.id.deviceselect);
		sousuo = (ImageView) findViewById(R.id.sousuo);
		top_plantname = (TextView) findViewById(R.id.top_plantname);
		top_plantname.setText(getResources().getString(R.string.device_Water_pump));
		titleLay = (RelativeLayout) findViewById(R.id.lay1);
		tipsTv = (TextView) findViewById(R.id.tips_tv);
		paixuIv = (ImageView) findViewById(R.id.sort_iv);
		saixuanIv = (ImageView) findViewById(R.id.saixuan_iv);
		// Pressing the keyboard action in the search box reruns the current query with the typed
		// text.
		queryplant_ed.setOnEditorActionListener(new EditTextOnEditorActionListener());

		niBianAdapter = new NibianqiAdapter(nibainqidata, context);
		smallInteverAdapter = new NibianqiAdapter(smallInteverData, context);
		shuiBengAdapter = new NibianqiAdapter(shuibengdata, context);
		caiJiQiAdapter = new CaijiqiAdapter(caijiqi, context);
		jianceyiadapter = new JiaceyiAdapter(jianceyidata, context);
		dianBiaoAdapter = new DeviceAdapter(dianbiao, context, 0);
		huiLiuXiangAdaper = new DeviceAdapter(huiliuxiang, context, 1);
		fangGuDaoAdapter = new DeviceAdapter(fanggudao, context, 2);
		enerageStorageAdapter = new EnerageStorageAdapter(energyStorageData, context);
		chargerAdapter = new NibianqiAdapter(devChargerList, context, 3);
		// Slot 2 stays null, and no slot is filled for the other adapters.
		adapterList[0] = shuiBengAdapter;
		adapterList[1] = caiJiQiAdapter;

		// Load-more stays off until a reply shows that more pages exist.
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(this);
		lv.setAdapter(shuiBengAdapter);
		x = 0;
		page = 0;
		jianceyiindex = 0;
		fgdindex = 0;
		dianbiaoindex = 0;
		dialog=new CustomProgressDialog(context, getResources().getString(R.string.wanming), R.drawable.frame);
		Utils.showDialogSilently(dialog);
		initListener();
		// Resets the status filter to "all" before the first load, while the status label text
		// keeps whatever it last showed.
		deviceStatusTag = 0;
		dataInit();
	}

	/**
	 * Handles replies to getdata and getfgddata. Each reply fills the row at the current index and
	 * then requests the next row, so rows are fetched one at a time and in order.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == dianbiaodataurl.hashCode()) {
					shujumx.clear();
					try {
						// The reply is JSON with a desc code; "ERR_NONE" means dat holds the data.
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						String desc = jsonObject.optString("desc");
						if (desc.equals("ERR_NONE")) {
							JSONObject dat = jsonObject.optJSONObject("dat");
							JSONObject parameter = dat.optJSONObject("parameter");
							if (desc.equals("ERR_NONE")) {								
								DeviceBean bean = dianbiao.get(dianbiaoindex);
								// Parameter keys come back in lower case, so each requested name
								// is lower-cased for lookup; a missing key yields DATA_NULL.
								bean.setOutputPower(parameter.optString(ACTIVE_ENERGY.toLowerCase(), DATA_NULL));
								bean.setEnergyToday(parameter.optString(ACTIVE_POWER.toLowerCase(), DATA_NULL));
								bean.setEnergyTotal(parameter.optString(APPARENT_POWER.toLowerCase(), DATA_NULL));
								dianBiaoAdapter.notifyDataSetChanged();
							}

						}
						// More rows remain, so move to the next row and request it. After the last
						// row the list is switched to the meter adapter.
						if (dianbiao.size() - 1 > dianbiaoindex) {
							dianbiaoindex++;
							getdata();
						} else {
							lv.setAdapter(dianBiaoAdapter);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}finally {
						// The finally block dismisses the dialog after every reply in the chain,
						// so it closes after the first reply even while later rows are still
						// loading.
						Utils.dimissDialogSilently(dialog);
					}
					
					dianBiaoAdapter.notifyDataSetChanged();
				
			}

			else if (msg.what == fgddataurl.hashCode()) {
				shujumx.clear();
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					String desc = jsonObject.optString("desc");
					if (desc.equals("ERR_NONE")) {
						JSONObject dat = jsonObject.optJSONObject("dat");
						JSONArray title = dat.optJSONArray("title");
						JSONObject row = dat.optJSONArray("row").optJSONObject(0);
						JSONArray field = row.optJSONArray("field");
						// Looks for the column whose title contains the kaiguanliang string minus
						// its last character. For example, if title 1 matches, field 1 is read;
						// with no match the value comes from field 2.
						int index = -1;// 标题数组的下标
						for (int f = 0; f < title.length(); f++) {
							JSONObject jsonObject2 = title.getJSONObject(f);
							String s = jsonObject2.getString("title");
							String title2 = getResources().getString(R.string.kaiguanliang);
							String title3 = title2.substring(0, title2.length()-1);
							try {
								if (s.contains(title3)) {
									index = f;
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						// getString throws if the chosen column is missing, and the outer catch
						// then skips the rest of this reply.
						String fanggudaofangsu = field.getString(index == -1 ? 2 : index);
						DeviceBean bean;
						if(fgdindex<=fanggudao.size()){
							bean = fanggudao.get(fgdindex);
							bean.setSums1(fanggudaofangsu);
						}
						
						// Advances the chain while rows remain; once fgdindex reaches the last row
						// no further request is made.
						if(fanggudao.size()-1 > fgdindex){
							fgdindex++;
							getfgddata();
						}
					} else {

						// On an error reply the chain still advances, so later rows are still
						// requested.
						if(fanggudao.size()-1 > fgdindex){
							fgdindex++;
							getfgddata();
						}
						DeviceBean bean ;
						if(fgdindex<=fanggudao.size()){
							bean = fanggudao.get(fgdindex);
							bean.setSums1("-");
						}
						

					}
					// Rebinding on every reply keeps the list on the fgd adapter while the chain
					// runs.
					lv.setAdapter(fangGuDaoAdapter);
					fangGuDaoAdapter.notifyDataSetChanged();
					

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Utils.dimissDialogSilently(dialog);
		};
	};

	/**
	 * Handles replies for collectors and energy storage. Fixed request kinds are matched against
	 * the hash of the last URL stored for that kind. Per-row follow-ups are found in esIndexMap or
	 * queryDevicesStatusMap by the decimal string of the hash. A reply to an earlier request of
	 * one kind matches only while its URL is identical to the stored one.
	 */
	@SuppressLint("HandlerLeak")
	private Handler collectorHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				// Reply to queryCollectorsById: the whole collector list with each collector's
				// devices, so counts come from this reply without further requests.
				if(msg.what == queryCollectorsUrl.hashCode()){
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					String desc = jsonObject.optString("desc");
					if(desc.equals("ERR_NONE")){
						handleQueryCollectorResult(jsonObject);
						
						
					}else if (jsonObject.optString("desc").equals("ERR_NOT_FOUND_COLLECTOR")){
						allcaijiqi.clear();
						caijiqi.clear();
						caiJiQiAdapter.notifyDataSetChanged();
						
					}else{
						CustomToast.longToast(context, Utils.getErrMsg(context, jsonObject));
					}
					Utils.dimissDialogSilently(dialog);
				}else if(msg.what == queryCollectorUrl.hashCode()){
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					try {
						JSONObject dat = jsonObject.optJSONObject("dat");
						String desc = jsonObject.optString("desc");
						if(desc.equals("ERR_NONE")){
							JSONArray collector = dat.optJSONArray("collector");
							CaijiqiBean bean;
							for (int i = 0; i < collector.length(); i++) {
								JSONObject data = collector.getJSONObject(i);
								String pn = data.optString("pn");
								String name = data.optString("alias", pn);
								bean = new CaijiqiBean();
								bean.setPn(pn);
								bean.setAlias(name);
								bean.setName(name);
								String sn = data.optString("sn");
								bean.setSn(sn);
								int devcode = data.optInt("devcode");
								int devaddr = data.optInt("devaddr");	    	
								bean.setDecvicecode(devcode);
								bean.setDeviceaddar(devaddr);									
										// The contains check skips collectors already in the list,
										// and a status request goes out only for those just added.
										if (!caijiqi.contains(bean)) {																		
											caijiqi.add(bean);
											//获取设备状态
											queryCollectorDevicesStatus(bean.getPn());
											}	
										
									}								
							
						}else{
							CustomToast.longToast(context, Utils.getErrMsg(context, jsonObject));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
					
				}else if(msg.what == webQueryCollectorsUrl.hashCode()){
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					if (style == 1) {
						lv.stopLoadMore();
					}
					String desc = jsonObject.optString("desc");
					if(desc.equals("ERR_NONE")){
						handleWebQueryCollectorResult(jsonObject);
					}else{
						CustomToast.longToast(context, Utils.getErrMsg(context, jsonObject));
					}
					
					
					
				}else if(msg.what == queryEnergyStorageUrl.hashCode()){
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					try {
						String desc = jsonObject.optString("desc");
						if(desc.equals("ERR_NONE")){
							handleDeviceList(jsonObject);
						}else{
							CustomToast.longToast(context, Utils.getErrMsg(context, jsonObject));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(esIndexMap.containsKey("" + msg.what)){ //储能列表的电量值
					esIndex = esIndexMap.remove("" + msg.what);
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					try {
						String desc = jsonObject.optString("desc");
						if(desc.equals("ERR_NONE")){
							JSONObject datObject = jsonObject.optJSONObject("dat");
							JSONArray pars = datObject.optJSONArray("pars");
							JSONObject entity = pars.getJSONObject(0);
							// esIndex is the row whose request this reply answers. Each value is val
							// followed by unit, for example "1.2" and "kW" give "1.2kW".
							if(esIndex < energyStorageData.size()) {
								energyStorageData.get(esIndex).setElecPower(entity.optString("val") + entity.optString("unit"));
								entity = pars.getJSONObject(1);
								energyStorageData.get(esIndex).setElecLoadPower(entity.optString("val") + entity.optString("unit"));
								entity = pars.getJSONObject(2);
								energyStorageData.get(esIndex).setElecBattaryPower(entity.optString("val") + entity.optString("unit"));
								entity = pars.getJSONObject(3);
								energyStorageData.get(esIndex).setElecPvPower(entity.optString("val") + entity.optString("unit"));

							}
						}
						// Notified even on an error reply, when the row keeps its earlier values.
						enerageStorageAdapter.notifyDataSetChanged();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else{
					String pn = queryDevicesStatusMap.get("" + msg.what);
					if(pn != null){
						queryDevicesStatusMap.remove("" + msg.what);
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						String desc = jsonObject.optString("desc");
						if(desc.equals("ERR_NONE")){
							handleDevicesStatusResult(jsonObject, pn);	
						}else{
							// On an error reply, the first row with this pn shows "-" for all
							// three counts.
							for(int i = 0; i < caijiqi.size(); i ++){
								CaijiqiBean bean = caijiqi.get(i);
								if(pn.equals(bean.getPn())){
									bean.setInline("-");
									bean.setUnline("-");
									bean.setTotal("-");
									caiJiQiAdapter.notifyDataSetChanged();
									return;
								}
								}
						}
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			Utils.dimissDialogSilently(dialog);
		};
	};

	/**
	 * Handles replies to getDeviceData only and passes them to appendDeviceData; the dialog is
	 * dismissed for any message.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler2=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == getDeviceDataUrl.hashCode()){
				appendDeviceData(msg);
			}
			
			Utils.dimissDialogSilently(dialog);
		};
	};
	/**
	 * Parameter names requested by getdata, joined with commas; replies carry them as lower-case
	 * keys.
	 */
	private static final String ACTIVE_ENERGY="ACTIVE_ENERGY";
	private static final String ACTIVE_POWER="ACTIVE_POWER";
	private static final String APPARENT_POWER="APPARENT_POWER";

	/**
	 * Starts a fresh load: paging and chain indexes go back to 0, the lists are emptied, and page
	 * 0 is requested.
	 */
	public void dataInit() {
		page = 0;
		jianceyiindex = 0;
		fgdindex = 0;
		dianbiaoindex = 0;
		cleatListData();
		getDeviceData();
		
	}

	/**
	 * Empties lists in place so bound adapters see them empty. The pump list and the storage list
	 * are not touched here; appendDeviceData clears the pump list on page 0 and handleDeviceList
	 * clears storage rows.
	 */
	private void cleatListData() {
		shujumx.clear();
		nibainqidata.clear();
		allnibainqi.clear();
		alldevice.clear();
		caijiqi.clear();
		dianbiao.clear();
		huiliuxiang.clear();
		fanggudao.clear();
		allcaijiqi.clear();
		jianceyidata.clear();
		smallInteverData.clear();
		devChargerList.clear();
	}
	private String getDeviceDataUrl = "";

	/**
	 * Builds the device query from deviceType, the status filter, the sort order and the search
	 * text. For example, deviceType 0, status position 2, sortIndex 0 and page 1 give
	 * &action=webQueryDeviceEnergy&devtype=3585&plantid=P&page=1&pagesize=10&status=4&orderBy=descAlias.
	 * The reply goes to handler2.
	 */
	public void getDeviceData() {
		String plantID = id;
		int devType = deviceTypeList[deviceType];
		// The collector type ignores status, sort, search and page, and reloads the whole list
		// through queryCollectorsById.
		if(devType == -1){			
			queryCollectorsById();			
			return;
		}
		String getDeviceDataUrlNoEncode = "&action=webQueryDeviceEnergy&devtype=" + devType + "&plantid=" + plantID
				+ "&page=" + page + "&pagesize=10";
		// 状态查询
		int status = deviceStatusList[deviceStatusTag];
		// Status and sort are sent only for deviceType 0 or 7; other types get the plain query.
		if((deviceType == 0 || deviceType == 7) && status != -1){
			getDeviceDataUrlNoEncode += "&status=" + deviceStatusList[deviceStatusTag];
		}
		
		// 排序
		if((deviceType == 0 || deviceType == 7) && sortIndex != -1){
			getDeviceDataUrlNoEncode += "&orderBy=" + sortByAliasArray[sortIndex];
		}
		
		
		
		// The raw box text is URL-encoded as UTF-8, so "a b" is sent as "a+b". If encoding throws,
		// the unencoded text is appended.
		String searchString = queryplant_ed.getText().toString();
		if(!TextUtils.isEmpty(searchString)){
			try {
				searchString = URLEncoder.encode(searchString, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			getDeviceDataUrlNoEncode += "&search=" + searchString;
		}
		
		// Each device query clears the search flag; the next editor action or status pick sets it
		// again.
		isSearching = false;
		
		// Stored so handler2 can match the reply by this URL's hash.
		getDeviceDataUrl = Utils.ownervenderfomaturl(context, getDeviceDataUrlNoEncode);

		Utils.showDialogSilently(dialog);	
		NetWorkUtil.getInstance()
				.startMultiHttpRequestWithParams(context,
						handler2, getDeviceDataUrl, false, "数据加载中...");
	}

	String dianbiaodataurl = "";
	 String fgddataurl="";
	PinyinComparator comparator;
	private List<NibainqiBean> nibianqidata1 = new ArrayList<NibainqiBean>();
	private TextView tipsTv;
	private NibianqiAdapter chargerAdapter;

	/**
	 * Requests three meter parameters for the row at dianbiaoindex for today's date (the date in
	 * calendar). An index past the list end returns without a request, which ends the chain
	 * started by the handler.
	 */
	private void getdata() {
		if (dianbiaoindex >= dianbiao.size()) {
			return;
		}
		String pn = dianbiao.get(dianbiaoindex).getPn();
		int devaddress = dianbiao.get(dianbiaoindex).getDeaddress();
		String devcode = "" + dianbiao.get(dianbiaoindex).getDeviceCode();
		String sn = dianbiao.get(dianbiaoindex).getSn();
		
		String date = Utils.DateFormat("yyyy-MM-dd",
				calendar.getTime());
		try {
			date = URLEncoder.encode(date, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// The arguments are passed in the same order as the %s slots: pn, devcode, sn, devaddr,
		// date, then the parameter list.
		String format = "&action=webQueryDeviceKeyParameter&pn=%s&devcode=%s&sn=%s&devaddr=%s&date=%s&parameter=%s";
		String s=ACTIVE_ENERGY+","+ACTIVE_POWER+","+APPARENT_POWER;
			
				String action = Misc.printf2Str(format, pn, devcode, sn,
						devaddress, date,s);
		dianbiaodataurl = Utils.ownervenderfomaturl(context, action);
		NetWorkUtil.getInstance()
		.startMultiHttpRequestWithParams(context,
				handler, dianbiaodataurl, false, "数据加载中...");
	}

	/**
	 * Requests the first record (page 0, page size 1) of the day for the row at fgdindex. An
	 * out-of-range index makes get throw; the throw is caught, devices stays null and the method
	 * returns, ending the chain.
	 */
	private void getfgddata() {
		
		String date = Utils.DateFormat("yyyy-MM-dd",
				calendar.getTime());
		try {
			date = URLEncoder.encode(date, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		DeviceBean devices=null;
		try{
			devices = fanggudao.get(fgdindex);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		if(devices==null)
		{return;}
		String pn =devices.getPn();
		
		int devaddress = devices.getDeaddress();
		String devcode = "" + devices.getDeviceCode();
		String sn = devices.getSn();
		String format = "&action=queryDeviceDataOneDayPaging&pn=%s&devcode=%s&sn=%s&devaddr=%s&date=%s&page=%s&pagesize=%s";
		String action = Misc.printf2Str(format, pn, devcode, sn,
				devaddress, date, 0, 1);
		
		fgddataurl = Utils.ownervenderfomaturl(context, action);
		NetWorkUtil.getInstance()
		.startMultiHttpRequestWithParams(context,
				handler, fgddataurl, false, "数据加载中...");
	}
	
	/**
	 * Wires every click listener. Each popup opener sets index before a row can be picked, so
	 * itemClickListener routes the pick to the matching handler.
	 */
	private void initListener() {
		// The add button sends a broadcast with action "ACTION" and message "saomiao".
		addcijiqi.setOnClickListener(view->{
			Intent intent=new Intent("ACTION");
			intent.putExtra("message", "saomiao");
			Plantdeviceview.this.context.sendBroadcast(intent);
				
				L.e("dwb", "你点击了添加按钮");
				
		
		});
		// Opens the sort popup. Index 1 makes a pick set sortIndex and makes the arrow flip act on
		// the sort arrow.
		paixulay.setOnClickListener(view->{
			index = 1;
				mSpinerPopWindow = new SpinnerPopwindow(context, paixu, itemClickListener);
				mSpinerPopWindow.setOnDismissListener(dismissListener);
				mSpinerPopWindow.setWidth(LayoutParams.MATCH_PARENT);
				mSpinerPopWindow.showAsDropDown(paixulay);
				Plantdeviceview.this.setAnimationRote();
			
		
		});
		// Opens the status popup with index 2.
		saixuan_lay.setOnClickListener(view-> {
			index = 2;
				mSpinerPopWindow = new SpinnerPopwindow(context, satatus, itemClickListener);
				mSpinerPopWindow.setOnDismissListener(dismissListener);
				mSpinerPopWindow.setWidth(LayoutParams.MATCH_PARENT);
				mSpinerPopWindow.showAsDropDown(saixuan_lay);
				Plantdeviceview.this.setAnimationRote();
			

		});
		back.setOnClickListener(view->{
		
			Plantdeviceview.this.backBtnClick(context);
			
		});
		
		// Opens the device type popup. deviceSelectClick sets index 0 before the arrow flips, so
		// the type arrow turns.
		xiala_lay.setOnClickListener(view->{
			Plantdeviceview.this.deviceSelectClick(context);
			Plantdeviceview.this.setAnimationRote();
		
		});

		// Toggles the search box. When it opens with text already in it, that text is selected on
		// focus so typing replaces it.
		sousuo.setOnClickListener(view->{
			
			isSearching = false; // 手动点击搜索按钮时重置
				if (! isQueryPlantShow) {
					
					queryplant_ed.setVisibility(View.VISIBLE);
					isQueryPlantShow = true;
					if (queryplant_ed.getText().toString().length() > 0) {
						queryplant_ed.setSelectAllOnFocus(true);
					}
				}else{
					queryplant_ed.setVisibility(View.GONE);
					isQueryPlantShow = false;
				}
			
		
		});
		// Position 0 is the pull-to-refresh header and does nothing; other positions are shifted
		// down by one to index the data list.
		lv.setOnItemClickListener((AdapterView<?> parent, View itemView, int position, long rowId)-> {
		
				if(position==0){	
		
			return;}
				else{
					// 列表第一行是下拉刷新头
					position = position-1;
				}
				try {
					// Saves the row position in shared preferences and publishes the device list
					// through Utils.alldevice.
					SharedPreferencesUtils.setsum(context, "deviceindex",position );
					Utils.alldevice.clear();
					Utils.alldevice.addAll(alldevice);
					// style picks the list and the detail activity. Each branch but the charger
					// one first copies its list into the matching static Utils list, then passes
					// sn, pn, code, name and address as string extras.
					if (style == 0) {
						Utils.nibainqidata.clear();
						Utils.nibainqidata.addAll(shuibengdata);
						Intent intent = new Intent(context,NibainqiinfoAct.class);
					NibainqiBean nibainqidatabean = shuibengdata.get(position);
						intent.putExtra("devicesn", nibainqidatabean.getSn());
						intent.putExtra("devicepn", nibainqidatabean.getPn());
						intent.putExtra("devicecode", nibainqidatabean.getDecvicecode()+"");
						intent.putExtra("devicename", nibainqidatabean.getName());
						intent.putExtra("deviceaddr", nibainqidatabean.getDeviceaddar()+"");
						context.startActivity(intent);
					} else  if (style == 1) {
						Utils.caijiqi.clear();
						Utils.caijiqi.addAll(caijiqi);
						Intent intent = new Intent(context,CaijiqiinfoAct.class);
						CaijiqiBean caijiqidata = caijiqi.get(position);
						intent.putExtra("devicesn", caijiqidata.getSn());
						intent.putExtra("devicepn", caijiqidata.getPn());
						intent.putExtra("devicecode", caijiqidata.getDecvicecode()+"");
						intent.putExtra("devicename", caijiqidata.getName());
						intent.putExtra("deviceaddr", caijiqidata.getDeviceaddar()+"");
						intent.putExtra("plantId",plantId);
						context.startActivity(intent);
						
					} else  if (style == 2) {
						Utils.nibainqidata.clear();
						Utils.nibainqidata.addAll(shuibengdata);
						Intent intent = new Intent(context,NibainqiinfoAct.class);
						NibainqiBean nibainqidatabean = shuibengdata.get(position);
						intent.putExtra("devicesn", nibainqidatabean.getSn());
						intent.putExtra("devicepn", nibainqidatabean.getPn());
						intent.putExtra("devicecode", nibainqidatabean.getDecvicecode()+"");
						intent.putExtra("devicename", nibainqidatabean.getName());
						intent.putExtra("deviceaddr", nibainqidatabean.getDeviceaddar()+"");
						context.startActivity(intent);
					
					} else if(style == 3){
						Utils.dianbiao.clear();
						Utils.dianbiao.addAll(dianbiao);
						Intent intent = new Intent(context,DianbiaoAct.class);
						
						DeviceBean devbean = dianbiao.get(position);
						intent.putExtra("devicesn", devbean.getSn());
						intent.putExtra("devicepn", devbean.getPn());
						intent.putExtra("devicecode", devbean.getDeviceCode()+"");
						intent.putExtra("devicename", devbean.getName());
						intent.putExtra("deviceaddr", devbean.getDeaddress()+"");
						context.startActivity(intent);
					
					} else if(style == 4){
						Utils.huiliuxiang.clear();
						Utils.huiliuxiang.addAll(huiliuxiang);
						
						DeviceBean devbean = huiliuxiang.get(position);
						Intent intent = new Intent(context,DeviceBoxesActivity.class);
						intent.putExtra("devicesn", devbean.getSn());
						intent.putExtra("devicepn", devbean.getPn());
						intent.putExtra("devicecode", devbean.getDeviceCode()+"");
						intent.putExtra("devicename", devbean.getName());
						intent.putExtra("deviceaddr", devbean.getDeaddress()+"");
						context.startActivity(intent);
					
					} else if(style == 5){
						Utils.fanggudao.clear();
						Utils.fanggudao.addAll(fanggudao);
				Intent intent = new Intent(context,FanggudaoAct.class);
						
						DeviceBean devbean = fanggudao.get(position);
						intent.putExtra("devicesn", devbean.getSn());
						intent.putExtra("devicepn", devbean.getPn());
						intent.putExtra("devicecode", devbean.getDeviceCode()+"");
						intent.putExtra("devicename", devbean.getName());
						intent.putExtra("deviceaddr", devbean.getDeaddress()+"");
						context.startActivity(intent);
					} else if (style == 6) {
						Utils.energyStorageList.clear();
						Utils.energyStorageList.addAll(energyStorageData);
						Intent intent = new Intent(context, EnergyStorageActivity.class);
						EnergyStorageBean bean1 = energyStorageData.get(position);
						intent.putExtra("devicesn", bean1.getSn());
						intent.putExtra("devicepn", bean1.getPn());
						intent.putExtra("devicecode", bean1.getDeviceCode() + "");
						intent.putExtra("devicename", bean1.getName());
						intent.putExtra("deviceaddr", bean1.getDeviceAddress() + "");
						context.startActivity(intent);
					}else if (style == 7){
						Utils.smallInteverData.clear();
						Utils.smallInteverData.addAll(smallInteverData);
						Intent intent = new Intent(context, NibainqiinfoAct.class);
						NibainqiBean niBainqiBean = smallInteverData.get(position);
						intent.putExtra("devicesn", niBainqiBean.getSn());
						intent.putExtra("devicepn", niBainqiBean.getPn());
						intent.putExtra("devicecode", niBainqiBean.getDecvicecode() + "");
						intent.putExtra("devicename", niBainqiBean.getName());
						intent.putExtra("deviceaddr", niBainqiBean.getDeviceaddar() + "");
						context.startActivity(intent);
					}else if(style == 8) {
						Intent intent = new Intent(context, ChargerActivity.class);
						NibainqiBean lDeviceBean = devChargerList.get(position);
						intent.putExtra("devicesn", lDeviceBean.getSn());
						intent.putExtra("devicepn", lDeviceBean.getPn());
						intent.putExtra("devicecode", lDeviceBean.getDecvicecode() + "");
						intent.putExtra("devicename", lDeviceBean.getName());
						intent.putExtra("deviceaddr", lDeviceBean.getDeviceaddar() + "");
						context.startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			
		});
	};

	/**
	 * Handles a pick from whichever popup is open. It closes the popup, empties the current type's
	 * list, then routes the pick by index to a type change, a sort change or a status filter.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mSpinerPopWindow.dismiss();
			try {
				// beanResult has three slots, so the clear sits in a try block.
				beanResult[deviceType].clear();
			} catch (Exception e) {
				e.printStackTrace();
			}	

			if (index == 0) {
				selectByDeviceType(view, position);
				
			} else if (index == 1) {
				// A sort pick restarts from page 0 with the new orderBy.
				page = 0;
				paixutv.setText(paixu.get(position).getName());
				sortIndex = position;
				getDeviceData();
				
			} else if (index == 2) {
				page = 0;
				selectByDeviceStatus(view, position);
			} 
					
		}
	};

	/**
	 * One flag shared by all three arrows and flipped on every call, so a show followed by a
	 * dismiss returns the arrow to 0 degrees.
	 */
	private boolean isChange = false;

	@SuppressLint("NewApi")
	private void setAnimationRote() {
		ImageView deviceselectIv = deviceselect;
		if (index == 1) {
			deviceselectIv = paixuIv;
		} else if (index == 2) {
			deviceselectIv = saixuanIv;
		}
		if (isChange) {
			isChange = false;
			deviceselectIv.animate().setDuration(500).rotation(0).start();
		} else {
			isChange = true;
			deviceselectIv.animate().setDuration(500).rotation(180).start();
		}
	}

	/**
	 * Parses a device page reply. Page 0 first clears the pump lists and stamps the refresh time,
	 * then total decides whether load-more stays on. Each device becomes a NibainqiBean, which
	 * goes to the pump list for types 0 and 2 and to the charger list for type 8. For other types
	 * the rows are parsed but kept nowhere.
	 */
	private void appendDeviceData(Message msg){
		try {
			JSONObject jsonObject = new JSONObject(msg.obj.toString());
			String desc = jsonObject.optString("desc");
			int i = 0;
			if(desc.equals("ERR_NONE")){
				if(page == 0){
					nibainqidata.clear();
					nibianqidata1.clear();
					shuibengdata.clear();
					Utils.nibainqidata.clear();
					lv.setRefreshTime(Utils.DateFormat("yyyy-MM-dd HH:mm:ss", new Date()));			    
				}
				
				JSONObject dat = jsonObject.optJSONObject("dat");
				total = dat.optInt("total");
				lv.setPullRefreshEnable(true);
				JSONArray devicearr = dat.optJSONArray("device");
				
				// More pages exist while total exceeds the rows already asked for. With total 25,
				// page 1 gives 25 <= 20, which is false, so load-more stays on; page 2 gives 25 <=
				// 30, so load-more turns off.
				if (total <= (page + 1) * 10) {
					lv.setPullLoadEnable(false);
				 }else{
					lv.setPullLoadEnable(true);
				}
				for (i = 0; i < devicearr.length(); i++) {

					JSONObject tempObj = devicearr.optJSONObject(i);

					int devcode = tempObj.optInt("devcode");
					int devaddr = tempObj.optInt("devaddr");
					String sn = tempObj.optString("sn");
					int status = tempObj.optInt("status");
					String alias = tempObj.optString("alias");
					String outpower = tempObj.optString("outpower");
					String energyToday = tempObj.optString("energyToday");
					String energyYear = tempObj.optString("energyYear");
					String energyTotal = tempObj.optString("energyTotal");
					String pn = tempObj.optString("pn");
					// 水泵
					if (deviceType == 0 || deviceType == 2 || deviceType == 8) {
						NibainqiBean shuibengdatabean = new NibainqiBean();
						shuibengdatabean.setDecvicecode(devcode);
						shuibengdatabean.setDeviceaddar(devaddr);
						shuibengdatabean.setSn(sn);
						shuibengdatabean.setPn(pn);
						shuibengdatabean.setStatus(status);
						shuibengdatabean.setName(alias);
						shuibengdatabean.setDayfdl(energyToday);
						shuibengdatabean.setTotalfdl(energyTotal);
						shuibengdatabean.setSimperpower(outpower);
						if (deviceType == 0) {
							shuibengdata.add(shuibengdatabean);
						}else if(deviceType == 2){
							shuibengdata.add(shuibengdatabean);
						}else if(deviceType == 8) {
							devChargerList.add(shuibengdatabean);
						}
					}
				}
			
			}else if(jsonObject.optString("desc").equals("ERR_NOT_FOUND_DEVICE")){
				CustomToast.longToast(context, Utils.getErrMsg(context, jsonObject));
				if(lv != null){
					lv.setPullLoadEnable(false);
				}
			}else{
				CustomToast.longToast(context, Utils.getErrMsg(context, jsonObject));
			}	
			// Notifies the adapter for the current type; a null slot skips the notify.
			BaseAdapter adapter=(BaseAdapter) adapterList[deviceType];
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Fetches environment readings for the whole plant in one request and copies them onto
	 * matching monitor rows. A row matches a reply entry only when pn, sn, address and device code
	 * are all equal. Rows with status 1 get DATA_NULL instead of readings. It does nothing while
	 * jianceyidata is empty or x has reached its size.
	 */
	private void getjianceyidata() {
		if (jianceyidata.size() == 0 || x >= jianceyidata.size()) {
			return;
		}
		String formatUrl = "&action=webQueryPlantEnvMonitor&plantid=%s";
		String action = Misc.printf2Str(formatUrl, id);
		String url = Utils.ownervenderfomaturl(context, action);
		OkHttpUtils.get().url(url).build().execute(new ServerJsonGenericsCallback<MonitorDeviceBean>() {
			@Override
			public void onError(Call call, Exception e, int requestId) {
				e.printStackTrace();
			}

			@Override
			public void onServerRspSuccess(MonitorDeviceBean monitorDeviceBean) {
				try {
					List<MonitorDeviceBean.DatBean.MonitorBean> monitor = monitorDeviceBean.getDat().getMonitor();
					for(int i = 0; i < monitor.size(); i ++){
						MonitorDeviceBean.DatBean.MonitorBean mo = monitor.get(i);
					
						for (int j = 0; j < jianceyidata.size(); j++) {
						Jianceyibean jianceyibean = jianceyidata.get(j);
					
							if (jianceyibean.getPn().equals(mo.getPn())
									&& jianceyibean.getSn().equals(mo.getSn())
									&& jianceyibean.getDeviceaddr() == mo
											.getDevaddr()
									&& jianceyibean.getDevicecode() == mo
											.getDevcode()) {
								if (jianceyibean.getStatus() == 1) {
									jianceyibean.setFengsu(DATA_NULL);
									jianceyibean.setRizhao(DATA_NULL);
									jianceyibean.setBanben(DATA_NULL);
									jianceyibean.setHuanjin(DATA_NULL);
								} else {
									jianceyibean.setFengsu(mo.getWindSpeed());
									jianceyibean.setRizhao(mo.getRadiation());
									jianceyibean.setBanben(mo.getBtemp());
									jianceyibean.setHuanjin(mo.getTemp());
								}
							}
						
					}
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
			
				jianceyiadapter.notifyDataSetChanged();
				
			}

			@Override
			public void onServerRspException(Rsp rsp) {
				// A failing server response is passed to DicConstants.getValue with the context.
				DicConstants.getValue(context, rsp);
			}
		});
	}

	/**
	 * Switches the list to the type at position. It resets paging and chain indexes, empties
	 * lists, swaps in that type's adapter and sets style to the same position. The filter bar and
	 * search button are shown only for types 0 and 7. Type 6 loads energy storage and every other
	 * type goes through getDeviceData.
	 */
	private void selectByDeviceType(View view, int position) {
		top_plantname.setText(typle.get(position).getName());
		
		String keywords = queryplant_ed.getText().toString().trim();
		deviceType = position;
		searchStr = keywords;
		page = 0;
		jianceyiindex = 0;
		dianbiaoindex = 0;
		fgdindex = 0;
		cleatListData();
		BaseAdapter adapter = (BaseAdapter) adapterList[deviceType];
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// A null adapter slot is passed to setAdapter unchanged.
		lv.setAdapter(adapter);
		style = position;
		lv.setPullLoadEnable(false);
		if(deviceType == 0 || deviceType == 7){
			lay2.setVisibility(View.VISIBLE);
			sousuo.setVisibility(View.VISIBLE);
		}else{
			lay2.setVisibility(View.GONE);
			sousuo.setVisibility(View.INVISIBLE);
		}

		if (deviceType == 6) {
			queryEnergyStorageData();
		} else {
			getDeviceData();
		}

	}
	/**
	 * Applies the status filter at position. isSearching is true only when the search box holds
	 * non-blank text, so a status pick keeps the search in the query. Collectors (type 1) reload
	 * through the paged query, and other types go through getDeviceData.
	 */
	private void selectByDeviceStatus(View view, int position) {
		saixuantv.setText(satatus.get(position).getName());
		isSearching = !TextUtils.isEmpty(queryplant_ed.getText().toString().trim()) ? true : false; // 根据条件筛选设备
		deviceStatusTag = position;

		List beanlist = beanResult[deviceType];
		if (beanlist.size() > 0) {
			beanlist.clear();
		}

		if (deviceType == 1) {
			queryCollectors(); // 采集器
		} else {
			getDeviceData();
		}
	}

	/**
	 * Fires for any editor action id and returns true, so the keyboard action is consumed. The
	 * query restarts at page 0 with the search flag set.
	 */
	private class EditTextOnEditorActionListener implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			isSearching = true;
			page = 0;
			try {
				beanResult[deviceType].clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(deviceType == 6) {
				queryEnergyStorageData();
			}else {
				getDeviceData();
			}
			return true;
		}
	}

	/**
	 * Opens the device type popup under the title bar. index is set after show, which is still
	 * before the user can pick a row.
	 */
	private void deviceSelectClick(Context context) {
		mSpinerPopWindow = new SpinnerPopwindow(context, typle, itemClickListener);
		mSpinerPopWindow.setOnDismissListener(dismissListener);
		mSpinerPopWindow.setWidth(LayoutParams.MATCH_PARENT);
		mSpinerPopWindow.showAsDropDown(titleLay);
		index = 0;
	}

	/**
	 * Sends the "ACTION" broadcast with message "message", then empties the static and local lists
	 * it names and notifies every adapter so the list shows empty.
	 */
	private void backBtnClick(Context context) {
		Intent intent = new Intent("ACTION");
		intent.putExtra("message", "message");
		context.sendBroadcast(intent);
		Utils.nibainqidata.clear();
		Utils.jianceyi.clear();
		allnibainqi.clear();
		alldevice.clear();
		caijiqi.clear();
		allcaijiqi.clear();
		nibainqidata.clear();
		jianceyidata.clear();
		energyStorageData.clear();// 清除所有数据
		dianbiao.clear();
		fanggudao.clear();
		devChargerList.clear();
		fangGuDaoAdapter.notifyDataSetChanged();
		niBianAdapter.notifyDataSetChanged();
		caiJiQiAdapter.notifyDataSetChanged();
		enerageStorageAdapter.notifyDataSetChanged();
		huiLiuXiangAdaper.notifyDataSetChanged();
		jianceyiadapter.notifyDataSetChanged();
		dianBiaoAdapter.notifyDataSetChanged();
		smallInteverAdapter.notifyDataSetChanged();
		chargerAdapter.notifyDataSetChanged();
	}

	/**
	 * Public hook that reloads the whole collector list with status counts.
	 */
	public void refershCollList() {
		queryCollectorsById(); // 刷新采集器列表
	}

	/**
	 * Pull-to-refresh reloads from page 0 through refershListData.
	 */
	@Override

	public void onRefresh() {
		refershListData();
	}

	/**
	 * Moves to the next page and requests it only while rows remain. With total 25, page 1 asks
	 * for rows 10 to 19 and page 3 (30 >= 25) turns load-more off; page keeps its increased value
	 * either way.
	 */
	@Override
	public void onLoadMore() {
		page = page + 1;
		if ((page * 10) < total) {
			getDeviceData();
		} else {
			lv.setPullLoadEnable(false);
		}
	}
	
	/**
	 * Reloads the current type from page 0. lv is null until initView runs, so an early call
	 * returns. The indicators are stopped after SLEEP_TIME without waiting for the reply.
	 */
	public void refershListData(){
		if (lv == null){
			return;
		}
		
		page = 0;
		jianceyiindex = 0;
		fgdindex = 0;
		dianbiaoindex = 0;
		// Uses the calendar taken in initView, so the shown time is that moment.
		lv.setRefreshTime(Utils.DateFormat("yyyy-MM-dd HH:mm:ss", calendar.getTime()));
		lv.stopLoadMore();
		isRefreshAll = true;
		x = 0;
		try {
			beanResult[deviceType].clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		getDeviceData();

		// Handler() with no Looper binds to the calling thread's Looper, so this must be called
		// from a thread that has one, such as the main thread.
		new Handler().postDelayed(()->{

				if (lv != null) {
					lv.stopRefresh();
					lv.stopLoadMore();
				}
			
		}, SLEEP_TIME);
	}

	/**
	 * Parameter names requested for each storage row. Their order matches the order in which
	 * collectorHandler reads the pars entries 0 to 3.
	 */
	private static final String GRID_ACTIVE_POWER = "GRID_ACTIVE_POWER";
	private static final String LOAD_ACTIVE_POWER = "LOAD_ACTIVE_POWER"; 
	private static final String BATTERY_ACTIVE_POWER = "BATTERY_ACTIVE_POWER";
	private static final String PV_OUTPUT_POWER = "PV_OUTPUT_POWER";

	/**
	 * collectorPageIndex is not changed in this class, so every paged collector reply starts from
	 * empty lists.
	 */
	private int collectorPageIndex = 0;
	private int collectorTotal = 0;

	// 查询
	private String webQueryCollectorsUrl = "";
	private String queryEnergyStorageUrl = "";
	private String queryElecListDataUrl = "";
	private String queryCollectorUrl = "";
	private String queryCollectorsUrl = "";
	private String queryDevicesStatusUrl = "";
	/**
	 * Maps the decimal string of a status request URL's hash to the collector pn it asked about;
	 * the entry is removed when the reply arrives.
	 */
	private HashMap<String, String> queryDevicesStatusMap = new HashMap<String, String>();
	/**
	 * Maps the decimal string of a power request URL's hash to the storage row index; the entry is
	 * removed when the reply arrives.
	 */
	private HashMap<String, Integer> esIndexMap = new HashMap<String, Integer>();

	
	/**
	 * Requests up to 50 storage devices of devtype 2304 for plantId in one page; the reply goes to
	 * collectorHandler.
	 */
	private void queryEnergyStorageData() {
		esIndex = 0;

		String formatUrl = "&action=queryDevices&plantid=%s&devtype=%s&pagesize=50";
		String action = Misc.printf2Str(formatUrl, plantId, 2304);
		queryEnergyStorageUrl = Utils.ownervenderfomaturl(context, action);
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, collectorHandler,
				queryEnergyStorageUrl, false, "");
	}

	/**
	 * Requests one page of collectors, adding an alias filter only when isSearching is set and the
	 * box is not empty. When the shared preference isDemoPlant parses as true (case-insensitive),
	 * the plant-wide status query is sent instead. Both branches clear isSearching.
	 */
	private void queryCollectors() {
		String formatUrl = "";

		formatUrl = "&action=webQueryCollectors&page=%s&pagesize=10";
		String action = Misc.printf2Str(formatUrl, page);
		String alias = queryplant_ed.getText().toString();
		if(isSearching && !TextUtils.isEmpty(alias)){
			try {
				alias = URLEncoder.encode(alias, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			formatUrl = "&action=webQueryCollectors&alias=%s&page=%s&pagesize=10";
			action = Misc.printf2Str(formatUrl, alias, page);
		}

		// 演示电站按电站查询设备状态
		String isDemoPlantStr = SharedPreferencesUtils.get(context, "isDemoPlant");
		if(!TextUtils.isEmpty(isDemoPlantStr) && Boolean.parseBoolean(isDemoPlantStr)){
			String formatUrl22 = "&action=queryPlantDeviceStatus&plantid=%s";
			String action22 = Misc.printf2Str(formatUrl22, id);
			isSearching = false;
			queryCollectorUrl = Utils.ownervenderfomaturl(context, action22);
			NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context,
					collectorHandler, queryCollectorUrl, false, "");
		}else{
			isSearching = false;
			webQueryCollectorsUrl = Utils.ownervenderfomaturl(context, action);
			NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context,
					collectorHandler, webQueryCollectorsUrl, false, "");
		}
		
	}

	/**
	 * Reloads every collector of the current plant with device status, showing the dialog until
	 * collectorHandler handles the reply.
	 */
	private void queryCollectorsById() {
		Utils.showDialogSilently(dialog);
		String formatUrl22 = "&action=queryPlantDeviceStatus&plantid=%s";
		String action = Misc.printf2Str(formatUrl22, id);
		queryCollectorsUrl = Utils.ownervenderfomaturl(context, action);
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context,
				collectorHandler, queryCollectorsUrl, false, "");
		
	}

	/**
	 * Records the pn under the URL hash before sending, so the reply can be tied back to its
	 * collector. Two requests for the same pn build the same URL and share one map entry.
	 */
	private void queryCollectorDevicesStatus(String pn) {
		String formatUrl22 = "&action=queryCollectorDevicesStatus&pn=%s";
		String action = Misc.printf2Str(formatUrl22, pn);
		queryDevicesStatusUrl = Utils.ownervenderfomaturl(context, action);
		queryDevicesStatusMap.put("" + queryDevicesStatusUrl.hashCode(), pn);
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context,
				collectorHandler, queryDevicesStatusUrl, false, "");
	}

	

	/**
	 * Rebuilds the storage rows from a device list reply, using the total and page from the reply
	 * itself. Each row is appended before its power request is sent, so the request can record the
	 * row's index. A missing pn, sn, devcode or devaddr makes getString throw, which ends the loop
	 * and skips the notify and dismiss.
	 */
	private void handleDeviceList(JSONObject data) {
		try {
			JSONObject dat = data.getJSONObject("dat");
			int total = dat.optInt("total");
			int page = dat.optInt("page");
			lv.setPullRefreshEnable(true);
			if (total <= (page + 1) * 10) {
				lv.setPullLoadEnable(false);
			} else {
				lv.setPullLoadEnable(true);
			}
			energyStorageData.clear();

			JSONArray deviceList = dat.optJSONArray("device");
			for(int i = 0; i < deviceList.length(); i ++){
				EnergyStorageBean bean = new EnergyStorageBean();
				JSONObject deviceObject = deviceList.getJSONObject(i);
				String pn = deviceObject.getString("pn");
				String sn = deviceObject.getString("sn");
				String deviceCode = deviceObject.getString("devcode");
				String deviceAddress = deviceObject.getString("devaddr");
				bean.setName(pn);
				bean.setPn(pn);
				bean.setSn(sn);
				bean.setDeviceCode(deviceCode);
				bean.setDeviceAddress(deviceAddress);
				bean.setStatus(deviceObject.optInt("status"));
				energyStorageData.add(bean);

				queryEnerageStorageListData(pn, sn, deviceCode, deviceAddress);
			}
			enerageStorageAdapter.notifyDataSetChanged();
			Utils.dimissDialogSilently(dialog);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must be called right after the row is appended, because the index stored is the current list
	 * size minus one.
	 */
	private void queryEnerageStorageListData(String pn, String sn, String deviceCode,String deviceAddress) {
		String formatUrl = "&action=queryDeviceKeyParameterLastData&pn=%s&devcode=%s&devaddr=%s&sn=%s&parameter=%s";
		String str = GRID_ACTIVE_POWER + "," + LOAD_ACTIVE_POWER + "," + BATTERY_ACTIVE_POWER + "," + PV_OUTPUT_POWER;
		String action = Misc.printf2Str(formatUrl, pn, deviceCode, deviceAddress, sn, str);
		queryElecListDataUrl = Utils.ownervenderfomaturl(context, action);
		// The key is the decimal string of the URL hash, so a reply finds the row it was sent for.
		esIndexMap.put("" + queryElecListDataUrl.hashCode(), energyStorageData.size() - 1);
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context,
				collectorHandler, queryElecListDataUrl, false, "");

	}

	/**
	 * Counts a collector's devices by status: 0 is online, 1 is offline, and anything else (a
	 * missing status reads as -1) counts only in the total. For example, statuses 0, 1 and 2 give
	 * online 1, offline 1 and total 3. A reply for another pn is ignored, and only the first row
	 * with this pn is updated.
	 */
	private void handleDevicesStatusResult(JSONObject data, String pn) throws JSONException {
			JSONObject dat = data.getJSONObject("dat");
			String pn_ = dat.optString("pn");
			if(!pn_.equals(pn)) return;
			JSONArray devArray = dat.getJSONArray("dev");
			int totalCount = devArray.length();
			int inlineCount = 0; // 在线数量
			int unlineCount = 0; // 离线数量
			int status = 0;
			for(int i = 0; i < devArray.length(); i ++){
				JSONObject devObject = devArray.getJSONObject(i);
				status = devObject.optInt("status", -1);
				if(status == 0){ //0，在线；1，离线；
					inlineCount ++;
				}
				if(status == 1){
					unlineCount ++;
				}
			}
			
			for(int i = 0; i < caijiqi.size(); i ++){
				CaijiqiBean bean = caijiqi.get(i);
				if(pn.equals(bean.getPn())){
					bean.setInline("" + inlineCount);
					bean.setUnline("" + unlineCount);
					bean.setTotal("" + totalCount);
					caiJiQiAdapter.notifyDataSetChanged();
					return;
				}
			}
			
	}
	
	/**
	 * Rebuilds the collector list from the plant-wide reply. Each collector's device code comes
	 * from its first device, and its counts come from its device array. Online is derived as total
	 * minus offline, so a device with any status other than 1 counts as online; four devices with
	 * one status 1 give 3 online. getJSONArray("device") throws when a collector lacks that array.
	 */
	private void handleQueryCollectorResult(JSONObject jsonObject) throws JSONException {
		JSONObject dat = jsonObject.getJSONObject("dat");
		JSONArray collector = dat.getJSONArray("collector");
		allcaijiqi.clear();
		caijiqi.clear();
		for(int i = 0; i < collector.length(); i ++){
			JSONObject data = collector.getJSONObject(i);
			String pn = data.optString("pn");
			String name = data.optString("alias", pn);
			CaijiqiBean bean = new CaijiqiBean();
			bean.setPn(pn);
			bean.setAlias(name);
			bean.setName(name);
			int status = data.optInt("status");
			bean.setStatus(status);
			JSONArray deviceArray = data.optJSONArray("device");
			JSONObject deviceBean = deviceArray.optJSONObject(0);
			if (deviceBean != null) {
				int devCode = deviceBean.optInt("devcode");
				bean.setDecvicecode(devCode);
			}

			deviceArray = data.getJSONArray("device");
			int totalCount = deviceArray.length();
			int inlineCount = 0; // 在线数量
			int unlineCount = 0; // 离线数量
			int status1 = 0;
			for(int j = 0; j < deviceArray.length(); j ++){
				JSONObject devObject = deviceArray.getJSONObject(j);
				status1 = devObject.optInt("status", -1);
				if(status1 == 1){
					unlineCount ++;
				}
			}
			
			inlineCount = totalCount - unlineCount;
			if(inlineCount < 0 ){
				inlineCount = 0;
			}
			bean.setUnline("" + (unlineCount));
			bean.setInline("" + (inlineCount));
			bean.setTotal("" + totalCount);

			if (!caijiqi.contains(bean)) {																		
				caijiqi.add(bean);
				}	
		}
		// allcaijiqi ends up with the same rows as caijiqi.
		allcaijiqi.addAll(caijiqi);
		caiJiQiAdapter.notifyDataSetChanged();
	}
	

	/**
	 * Applies one page of the collector query. The lists and pending status keys are cleared
	 * first, then each new collector is appended, and its device counts are requested separately;
	 * handleDevicesStatusResult fills them later.
	 */
	private void handleWebQueryCollectorResult(JSONObject jsonObject) throws JSONException {
		JSONObject dat = jsonObject.getJSONObject("dat");
		collectorTotal = dat.optInt("total");
		JSONArray collector = dat.getJSONArray("collector");
		if (collectorPageIndex == 0) {
			caijiqi.clear();
			allcaijiqi.clear();
			queryDevicesStatusMap.clear();
		}
		for (int i = 0; i < collector.length(); i++) {
			JSONObject data = collector.getJSONObject(i);
			String pn = data.optString("pn");
			String name = data.optString("alias", pn);
			CaijiqiBean bean = new CaijiqiBean();
			bean.setPn(pn);
			bean.setAlias(name);
			bean.setName(name);

			if (!caijiqi.contains(bean)) {
				caijiqi.add(bean);
				// 获取设备状态
				queryCollectorDevicesStatus(bean.getPn());
			}
		}
		allcaijiqi.addAll(caijiqi);
		caiJiQiAdapter.notifyDataSetChanged();
	}

}
