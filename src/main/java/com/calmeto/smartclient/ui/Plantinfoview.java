/*
 * Shows one plant's details, lets the user edit them, and changes the plant photo. The
 * constructors only inflate the layout, so initview must run first: it binds the views, builds the
 * currency list, wires the listeners and requests the plant info. Every server reply comes back on
 * the shared handler, which tells requests apart by comparing msg.what with the hashCode of the
 * URL string stored for that request. The plant-info reply fills the views and starts a weather
 * request, whose reply serverHandler turns into a temperature range and icon. A photo change runs
 * as a chain: uploadImg uploads the file, the upload reply yields picture URLs, changeimage sends
 * them to the plant record, and that reply shows the local file in the image view.
 */
package com.calmeto.smartclient.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.activitys.AddPlantAct;
import com.calmeto.smartclient.activitys.EdplantinfoAct;
import com.calmeto.smartclient.activitys.VideoListActivity;
import com.calmeto.smartclient.bean.MessageEvent;
import com.calmeto.smartclient.bean.Plant;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.custom.SpinerPopWindow;
import com.calmeto.smartclient.utils.L;
import com.calmeto.smartclient.utils.LocationCode;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class Plantinfoview extends LinearLayout implements View.OnClickListener {
    private ImageView topleftview, toprightview;
    private RelativeLayout back_lay, video_lay;
    Activity activity;
    private ImageView plantiv, weatheriv;
    private TextView temp_tv, plantname, zhuangjirl, maker, time, country
            , shenfen, city, timezone, address, moneyshouyi, jieyuemei, co2, so2;
    private TextView moneySelect;
    private RelativeLayout re1, re2, re3, re4, re6, re7, re8
            , re10, re11, re12,
            re13, re14, re15,
            re16, re17, re18;
    private EditText plantname_edt, room_edt, maker_edt, time_edt, counter_edt, shenfen_edt,
            city_edt, timezone_edt, address_edt, moneyshouyi_edt, jieyuemei_edt, co2_edt, so2_edt;

    private TextView addressTown, addressVillage;
    private Context context;
    /**
     * Display entries from the money_array resource; each is parsed by taking the text between its
     * first "(" and first ")".
     */
    private String[] moneyDatas;//货币符号数组

    /**
     * Progress dialog that is created in initview, shown before each request and dismissed by the
     * handlers.
     */
    CustomProgressDialog dialog;
    private SpinerPopWindow<String> mSpinerPopWindow;//货币选择弹层
    private ArrayAdapter<String> moneySymbolAdapter;//货币名称适配器
    private TextView addressArea, moneyIncomeTv, powerInstallTv;

    /**
     * Code of the field being edited, passed to the editor screen; onClick sets it to 0 through
     * 15, and the codes do not follow the row order.
     */
    private int typle = 0;
    /**
     * Base of the weather request; the plant-info handler appends the city code from LocationCode.
     */
    private String getweatherurl = "http://wthrcdn.etouch.cn/weather_mini?citykey=";
    Plant plant = new Plant();

    /**
     * Set from the upload reply and passed to changeimage.
     */
    private String plantPhotoUrl = null;

    private String plantPhotoSmallUrl = null;

    /**
     * Currency display names in resource order, shown by the popup and searched when preselecting
     * the saved currency.
     */
    private List<String> listMoneySymbol = new ArrayList<>();

    private int                moneyIndex = 0;//货币下标
    /**
     * Parallel to listMoneySymbol: index i holds the symbol parsed from entry i.
     */
    private List<String> moneySymbol   = new ArrayList<>();//取出的货币符号
    /**
     * Each request URL also serves as its message key: the handler matches msg.what against its
     * hashCode. It must therefore be assigned before the request is sent, as getinplantinfo does.
     */
    String getinfoplanturl = "";
    String uploadimg = "";
    /**
     * Local path of the chosen image, kept so that a successful editPlant reply can decode it into
     * the view.
     */
    String updateImgPatch = null;

    /**
     * Only inflates the layout; fields stay null until initview runs.
     */
    public Plantinfoview(Context context) {
        super(context);
        setContentView();
    }

    public Plantinfoview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContentView();
    }

    void setContentView() {
        // Passing this as root attaches the inflated children directly to this LinearLayout.
        View.inflate(getContext(), R.layout.plantinfoact_main, this);

    }

    public void setimagev(Drawable drawable) {
        // Before initview binds plantiv, this call does nothing.
        if (plantiv != null) {
            plantiv.setImageDrawable(drawable);

        }

    }

    /**
     * First step of the photo change; it needs context and dialog from initview. The reply arrives
     * in handler under uploadimg.hashCode().
     */
    public void uploadImg(String path) {
        updateImgPatch = path;

        uploadimg = Utils.ownervenderfomaturlFileUpload(context, "&action=uploadImg&thumbnail=true");
        // Subscribers on the default EventBus receive this event before the upload starts.
        EventBus.getDefault().post(new MessageEvent("add_pic_close_dialog"));

        Utils.showDialogSilently(dialog);
        NetWorkUtil.getInstance().uploadFile(context, uploadimg, handler, path, true,"");
    }
    /**
     * Plant id used in every request URL and passed to the editors and the video list.
     */
    String qid="";
    /**
     * Call once after construction: the currency lists are appended to, not cleared, so a second
     * call would list each currency twice.
     */
    public void initview(String pid,final Context context) {
        this.context=context;
        back_lay=findViewById(R.id.back_lay);
        video_lay=findViewById(R.id.video_lay);
        plantiv=findViewById(R.id.plantiv);
        weatheriv=findViewById(R.id.weather_iv);
        temp_tv=findViewById(R.id.temptv);
        plantname=findViewById(R.id.plant_nametv);
        zhuangjirl=findViewById(R.id.roomtv);
        maker=findViewById(R.id.maker_tv);
        time=findViewById(R.id.timetv);
        country=findViewById(R.id.counter_tv);
        shenfen=findViewById(R.id.shenfentv);
        city=findViewById(R.id.citytv);
        timezone=findViewById(R.id.timezonetv);
        address=findViewById(R.id.addresstv);
        moneyshouyi=findViewById(R.id.moneyshouyitv);
        jieyuemei=findViewById(R.id.jieyuemeitv);
        co2=findViewById(R.id.co2tv);
        so2=findViewById(R.id.so2tv);
        topleftview=findViewById(R.id.back);
        plantname_edt=findViewById(R.id.plantname_edt);
        room_edt=findViewById(R.id.room_edt);
        maker_edt=findViewById(R.id.maker_edt);
        time_edt=findViewById(R.id.time_edt);
        counter_edt=findViewById(R.id.counter_edt);
        shenfen_edt=findViewById(R.id.shenfen_edt);
        city_edt=findViewById(R.id.city_edt);
        timezone_edt=findViewById(R.id.timezone_edt);
        address_edt=findViewById(R.id.address_edt);
        moneyshouyi_edt=findViewById(R.id.moneyshouyi_edt);
        jieyuemei_edt=findViewById(R.id.jieyuemei_edt);
        co2_edt=findViewById(R.id.co2_edt);
        so2_edt=findViewById(R.id.so2_edt);
        qid = pid;
        addressArea = (TextView) findViewById(R.id.address_country);

        moneyIncomeTv = (TextView) findViewById(R.id.money_income_tv);
        powerInstallTv = (TextView) findViewById(R.id.power_install_tv);
        addressTown = (TextView) findViewById(R.id.towntv);
        addressVillage = (TextView) findViewById(R.id.villagetv);
        re1 = (RelativeLayout) findViewById(R.id.linlay1);
        re2 = (RelativeLayout) findViewById(R.id.linlay2);
        re3 = (RelativeLayout) findViewById(R.id.linlay3);
        re4 = (RelativeLayout) findViewById(R.id.linlay4);


        re6 = (RelativeLayout) findViewById(R.id.linlay6);
        re7 = (RelativeLayout) findViewById(R.id.linlay7);
        re8 = (RelativeLayout) findViewById(R.id.linlay8);

        re10 = (RelativeLayout) findViewById(R.id.linlay10);
        re11 = (RelativeLayout) findViewById(R.id.linlay11);
        re12 = (RelativeLayout) findViewById(R.id.linlay12);
        re13 = (RelativeLayout) findViewById(R.id.linlay13);
        re14 = (RelativeLayout) findViewById(R.id.linlay14);
        re15 = (RelativeLayout) findViewById(R.id.linlay15);
        re16 = (RelativeLayout) findViewById(R.id.linlay16);
        re17 = (RelativeLayout) findViewById(R.id.linlay17);
        re18 = (RelativeLayout) findViewById(R.id.linlay18);

        //货币选择控件
        moneySelect = (TextView) findViewById(R.id.tv_money_select);
        // Uses the context argument's resources, which has just been stored in the field.
        moneyDatas = context.getResources().getStringArray(R.array.money_array);

        for (int i = 0; i < moneyDatas.length; i++) {
            String money = moneyDatas[i];
            listMoneySymbol.add(money);
            // Worked example: an entry such as "Euro(EUR)" adds "EUR" here and "Euro(EUR)" to the
            // display list.
            moneySymbol.add(moneyDataDeal(money));
        }
        // popItemClickListener is a field initializer, so it is already set when this constructor
        // runs.
        mSpinerPopWindow = new SpinerPopWindow<String>(context, listMoneySymbol, popItemClickListener);

        re1.setOnClickListener(this);
        re2.setOnClickListener(this);
        re3.setOnClickListener(this);
        re4.setOnClickListener(this);
        re6.setOnClickListener(this);
        re7.setOnClickListener(this);
        re8.setOnClickListener(this);

        re10.setOnClickListener(this);
        re11.setOnClickListener(this);
        re12.setOnClickListener(this);
        re13.setOnClickListener(this);
        re14.setOnClickListener(this);
        re15.setOnClickListener(this);
        re16.setOnClickListener(this);
        re17.setOnClickListener(this);
        re18.setOnClickListener(this);
        // The county row is made visible only under this condition; otherwise it keeps the
        // visibility the layout gives it.
        if (Utils.isCh(context)) {
            re16.setVisibility(View.VISIBLE);
        }

        // Must exist before getinplantinfo below, which shows it.
        dialog = new CustomProgressDialog(context, getResources().getString(
                R.string.wanming), R.drawable.frame);

        // Order matters: listeners need the popup and the bound views, and the info request comes
        // last because its reply writes into those views.
        initListener();//事件监听
        initCalFormula();//计算公式
        getinplantinfo(context);

    }

    /**
     * Takes the text between the first "(" and the first ")". With no ")", the end index is -1, so
     * substring throws and the result stays "". With no "(", the start becomes 0.
     */
    private String moneyDataDeal(String value) {
        //取出的货币符号
        String moneyResult = "";
        try {
            moneyResult = value.substring(value.indexOf("(") + 1, value.indexOf(")"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return moneyResult;
    }

    /**
     * Re-runs the plant-info request, for example after an edit; this needs initview to have run.
     */
    public void refereshData() {
        getinplantinfo(context);

    }


    private void initListener() {
        // Dismissing the popup restores the down arrow; opening it below sets the up arrow.
        mSpinerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setTextImage(R.drawable.icon_down);
            }
        });
        //货币选择
        moneySelect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matches the popup's width to the currency text view before showing it
                // underneath.
                mSpinerPopWindow.setWidth(moneySelect.getWidth());
                mSpinerPopWindow.showAsDropDown(moneySelect);
                setTextImage(R.drawable.icon_up);

            }
        });
        video_lay.setOnClickListener(new OnClickListener() {

            @Override
			public void onClick(View v) {
                // Opens the video list for this plant, passing qid under "pid".
                Intent                         intent = new Intent(context, VideoListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("pid", qid);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        // The back row and the back icon send the same broadcast.
        back_lay.setOnClickListener(new OnClickListener() {

            @Override
			public void onClick(View v) {
                topLeftViewClick(context);
            }
        });
        topleftview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                topLeftViewClick(context);
            }
        });

        plantiv.setOnClickListener(new OnClickListener() {

            @Override
			public void onClick(View v) {
                // This local Dialog hides the progress-dialog field inside this listener.
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCanceledOnTouchOutside(true);
                View    view   = View.inflate(context, R.layout.butoompop, null);
                TextView select_tv;
                select_tv = (TextView) view.findViewById(R.id.selecttv);
                TextView zhaopian = (TextView) view.findViewById(R.id.paizhaotv);
                TextView cancel = (TextView) view.findViewById(R.id.canceltv);
                select_tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The receiver of the "ACTION" broadcast tells the two picture choices
                        // apart by the "message" extra, "xunze" here and "paizhao" below.
                        Intent it = new Intent("ACTION"); //对应常量的字符串
                        it.putExtra("message", "xunze");
                        context.sendBroadcast(it); // 发送广播
                    }
                });
                cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                zhaopian.setOnClickListener(new OnClickListener() {

                    @Override
					public void onClick(View v) {
                        dialog.dismiss();
                        Intent it = new Intent("ACTION"); //对应常量的字符串
                        it.putExtra("message", "paizhao");
                        context.sendBroadcast(it); // 发送广播

                    }
                });
                dialog.setContentView(view);
                dialog.show();
            }
        });
    }


    /**
     * 初始化计算公式
     */
    private void initCalFormula() {
        //收益系数--每度电通过并网所产生的收益 1.2
        moneyshouyi_edt.setText("1.2");

        //节煤系数--每度标准煤 0.4KG
        jieyuemei_edt.setText("0.400");

        //减排co2--1公斤标准煤发电,所产生co2的减排量 0.997KG
        co2_edt.setText("0.997");

        //减排so2--1公斤标准煤发电,所产生so2的减排量 0.030KG
        so2_edt.setText("0.030");

    }

    /**
     * Exact matches come before the contains() tests, so thunderstorm and sleet are caught before
     * the generic rain test. An unmatched string leaves the previous icon, and a null string throws.
     */
    public void setWeatheriv(String weatherstr) {
        String weatherstrs = weatherstr;
        if (weatherstrs.equals("晴")) {
            weatheriv.setImageResource(R.drawable.weathy_01);
        } else if (weatherstrs.equals("晴转多云") || weatherstrs.equals("多云转晴")) {
            weatheriv.setImageResource(R.drawable.weathy_04);
        } else if (weatherstrs.equals("多云")) {
            weatheriv.setImageResource(R.drawable.weathy_04);
        } else if (weatherstrs.equals("雷阵雨")) {
            weatheriv.setImageResource(R.drawable.weathy_10);
        } else if (weatherstrs.equals("雨夹雪") || weatherstrs.equals("雨加雪")) {
            weatheriv.setImageResource(R.drawable.weathy_15);
        } else if (weatherstrs.contains("雨")) {
            weatheriv.setImageResource(R.drawable.weathy_08);
        } else if (weatherstrs.contains("雪")) {
            weatheriv.setImageResource(R.drawable.weathy_16);
        } else if (weatherstrs.equals("阴")) {
            weatheriv.setImageResource(R.drawable.weathy_06);
        } else if (weatherstrs.contains("风")) {
            weatheriv.setImageResource(R.drawable.weathy_24);
        }
    }

    /**
     * Second step of the photo change: stores the new picture URLs on the plant. The reply arrives
     * under upimageurl.hashCode().
     */
    private void changeimage(String picBig, String picSmall) {
        String plantParams = Misc.printf2Str("&action=editPlant&plantid=%s&picBig=%s&picSmall=%s", qid, picBig, picSmall);
        // Assigned before the request is sent, so the handler's key comparison can match the
        // reply.
        upimageurl = Utils.ownervenderfomaturl(context, plantParams);

        Utils.showDialogSilently(dialog);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, upimageurl, false, "数据加载中...");
    }

    String url = "";
    String upimageurl = "";

    //设置时区
    private String setTimeZone(double value) {

        // Converts an offset in seconds into text. Examples: 28800 gives "8.0", fraction "0", so
        // "GMT +8". 19800 gives 5.5, so "GMT +5:30". -18000 gives "GMT -5", with the minus sign
        // taken from the number itself.
        String      St = "GMT ";
        // Tests the sign bit: negative values, including -0.0, produce negative bits, so they keep
        // "GMT " without a plus sign.
        if (Double.doubleToLongBits(value) >= 0) {
            St = "GMT +";
        }
        double timezone = value / 3600;
        if (String.valueOf(timezone).length() > 1) {
            //得到8.5 得出7 或者8.5
            int    i = Integer.parseInt(String.valueOf(timezone).substring(String.valueOf(timezone).indexOf(".") + 1));
            String s = String.valueOf(timezone).substring(0, String.valueOf(timezone).indexOf("."));
            if (i == 5) {
                St += s + ":30";
            } else {
                St += s;
            }
        } else {
            St += timezone;
        }
        return St;
    }

    /**
     * Reply messages are dispatched to the first branch whose URL hashCode equals msg.what; a URL
     * field that is still "" has hashCode 0.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
		public void handleMessage(Message msg) {
            if (msg.what == url.hashCode()) {
                try {
                    JSONObject result = new JSONObject(msg.obj.toString());
                    // "ERR_NONE" in desc marks success on this server; any other value shows the
                    // failure toast.
                    if (result.optString("desc").equals("ERR_NONE")) {
                        CustomToast.longToast(context, R.string.success);

                        getinplantinfo(context);
                    } else {
                        CustomToast.longToast(context, R.string.defailt);

                    }


                } catch (Exception e) {
                    e.printStackTrace();

                }


            } else if (msg.what == upimageurl.hashCode()) {
                try {
                    JSONObject dataObj = new JSONObject(msg.obj.toString());
                    if (dataObj.optString("desc").equals("ERR_NONE")) {
                        // Records under "updatePlantPhoto" that the plant photo changed.
                        SharedPreferencesUtils.setData(context, "updatePlantPhoto", "plantImage");

                        CustomToast.longToast(context, R.string.success);
                        // Shows the locally chosen file instead of downloading the new URL; if it
                        // cannot be decoded, an error tip is shown and the view keeps its old
                        // image.
                        Bitmap bitmap = BitmapFactory.decodeFile(updateImgPatch);
                        if (bitmap != null) {
                            BitmapDrawable drawable = new BitmapDrawable(bitmap);
                            setimagev(drawable);
                        } else {
                            CustomToast.longToast(context, R.string.update_plant_img_set_err_tip);
                        }

                    } else {
                        CustomToast.longToast(context, Utils.getErrMsg(context, dataObj));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Utils.dimissDialogSilently(dialog);
                }

            } else if (msg.what == uploadimg.hashCode()) {
                try {
                    JSONObject dataObj = new JSONObject(msg.obj.toString());
                    if (dataObj.optString("desc").equals("ERR_NONE")) {
                        // The upload reply must carry dat.picBig and dat.picSmall; getString
                        // throws when either is missing, and the catch skips changeimage.
                        JSONObject jsonObject = dataObj.optJSONObject("dat");
                        plantPhotoUrl = jsonObject.getString("picBig");
                        plantPhotoSmallUrl = jsonObject.getString("picSmall");

                        changeimage(plantPhotoUrl, plantPhotoSmallUrl);

                    } else {
                        CustomToast.longToast(context, Utils.getErrMsg(context, dataObj));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Utils.dimissDialogSilently(dialog);
                }

            } else if (msg.what == getinfoplanturl.hashCode()) {
                try {
                    JSONObject result = new JSONObject(msg.obj.toString());
                    if (result.optString("desc").equals("ERR_NONE")) {
                        Utils.dimissDialogSilently(dialog);

                        // If dat or the address or profit object is missing, the optJSONObject
                        // calls return null, the next call on them throws, and the catch leaves
                        // the views unchanged.
                        JSONObject data2 = result.optJSONObject("dat");

                        String name = data2.optString("name");
                        String nominalPower = data2.optString("nominalPower");
                        String designCompany = data2.optString("designCompany");
                        String install = data2.optString("install");
                        //获取地址信息 国家 省份 城市 乡镇 大村 小村
                        JSONObject address = data2.optJSONObject("address");
                        String     country = address.optString("country");
                        String     shengfen = address.optString("province");
                        String     cty = address.optString("city");
                        String     area = address.optString("county");//乡镇
                        String     streetTown = address.optString("town");//大村
                        String     streetVillage = address.optString("village");//小村


                        // Starts the weather request for the plant's city before the views are
                        // filled; serverHandler handles its reply.
                        NetWorkUtil.getInstance().startMultiHttpRequestNoCheckToken(context, serverHandler, getweatherurl + LocationCode.getCityCode(cty), false, "");
                        // Offset in seconds; optDouble returns NaN when the key is missing.
                        double   timeZone    = address.optDouble("timezone");
                        String   plantAddressStr = address.optString("address");//详细地址
                        JSONObject profit     = data2.optJSONObject("profit");
                        String   profitcurrency = profit.optString("currency");//货币单位 CNY 欧元EUR
                        String   unitProfit = profit.optString("unitProfit");//收益系数
                        String   coal = profit.optString("coal");//节煤
                        String   co2str = profit.optString("co2");
                        String   so2str = profit.optString("so2");
                        String plantPhotoSmallStr = data2.optString("picSmall");
                        String plantPhotoBigStr = data2.optString("picBig");


                        //货币符号和金额

                        profitcurrency = Utils.getmoney(profitcurrency);//根据货币单位获取货币符号
                        // The currency symbol from Utils.getmoney on the line above is what later
                        // lines store and match.
                        plantname.setText(name);

                        //装机容量
                        if (TextUtils.isEmpty(nominalPower)) {
                            // An empty capacity shows "--" after the decimal filter below.
                            nominalPower = "--";
                        }
                        //小数点位数过滤
                        nominalPower = Utils.decimalDeal(nominalPower);
                        zhuangjirl.setText(nominalPower);

                        maker.setText(designCompany);
                        if (!TextUtils.isEmpty(install)) {
                            // Keeps only the text before the first space of the install value.
                            time.setText(install.split(" ")[0]);
                        }


                        //根据时区判断是否显示大村、小村信息
                        boolean isShowAddressGreater6 = Utils.compileDouble(timeZone, 0) && (Utils.compileDouble((timeZone / 3600), 8));
                        // The town and village rows are shown only when both Utils.compileDouble
                        // checks pass: raw seconds against 0 and hours against 8.
                        if (isShowAddressGreater6) {
                            addressVillage.setVisibility(VISIBLE);
                            re17.setVisibility(VISIBLE);
                            addressTown.setText(streetTown);//大村
                            addressVillage.setText(streetVillage);//小村

                        } else {
                            re17.setVisibility(GONE);
                        }
                        addressArea.setText(area);//乡镇


                        Plantinfoview.this.country.setText(country);
                        city.setText(cty);
                        shenfen.setText(shengfen);


                        if (timeZone < 0) {
                            timezone.setText("GMT" + timeZone / 3600);
                        } else {
                            timezone.setText("GMT+" + timeZone / 3600);
                        }
                        // Final text of the time-zone row; see setTimeZone for worked values.
                        timezone.setText(setTimeZone(timeZone));
                        Plantinfoview.this.address.setText(plantAddressStr);

                        // Stores the currency symbol under "CURRENCY" before the income label is
                        // set.
                        SharedPreferencesUtils.setData(context, "CURRENCY", profitcurrency);
                        moneyIncomeTv.setText(Utils.getMoneySymbol(context, R.string.money_shouyi));
                        moneyshouyi.setText(unitProfit);
                        jieyuemei.setText(coal);
                        co2.setText(co2str);
                        so2.setText(so2str);

                        //如果plantPhotoBigStr没有值，就用plantPhotoSmallStr的值
                        String plantPhotoUrl = (null == plantPhotoBigStr || TextUtils.isEmpty(plantPhotoBigStr)) ? plantPhotoSmallStr : plantPhotoBigStr;
                        // This local plantPhotoUrl hides the field of the same name; the big
                        // picture is preferred and the small one is used when it is empty.
                        loadImage(plantPhotoUrl);


                        //默认选中保存好的货币单位
                        if (!TextUtils.isEmpty(profitcurrency) && listMoneySymbol.size() >= 1) {
                            for (int i = 0; i < listMoneySymbol.size(); i++) {
                                String moneyName = listMoneySymbol.get(i);
                                String tmp = moneyName.substring(moneyName.indexOf("(") + 1, moneyName.indexOf(")"));
                                if (tmp.equals(profitcurrency)) {
                                    moneySelect.setText(listMoneySymbol.get(i));
                                    break;
                                } else if ("\u00a5".equals(profitcurrency)) {
                                    moneySelect.setText(listMoneySymbol.get(i));
                                    break;
                                }

                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after success, failure or exception alike, so the dialog never stays up
                // after this reply.
                Utils.dimissDialogSilently(dialog);

            }

        }

    };

    // 加载图片
    private void loadImage(String plantPhotoUrl) {
        // An empty URL keeps whatever image the view already shows.
        if (TextUtils.isEmpty(plantPhotoUrl)) return;
        L.e("debug", "loadImage图片路径：--" + plantPhotoUrl);

        // fit() sizes the image to plantiv. NO_CACHE and NO_STORE skip reading and writing
        // Picasso's memory cache, so a photo replaced under the same URL is fetched again. The
        // placeholder also serves as the error image.
        Picasso.with(context)
               .load(plantPhotoUrl)
               .fit()
               .placeholder(R.drawable.plant_img1)
                .error(R.drawable.plant_img1)
               .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
               .into(plantiv);
    }

    @SuppressLint("HandlerLeak")
    Handler serverHandler = new Handler() {
        @Override
		public void handleMessage(Message msg) {
            // Expects desc "OK" and data.forecast[0] holding high, low and type. The high and low
            // strings are split on spaces and element 1 is used, so text without a space throws
            // into the catch and leaves the old temperature.
            try {
                JSONObject result = new JSONObject(msg.obj.toString());
                if (result.optString("desc").equals("OK")) {
                    result = result.getJSONObject("data");
                    JSONObject result2 = result.optJSONArray("forecast").optJSONObject(0);
                    String     high = result2.getString("high");
                    String[]   temp_highs = high.split(" ");
                    String     low = result2.getString("low");
                    String[]   temp_lows = low.split(" ");
                    String     weatherStr = result2.getString("type");
                    // Shows the range as "low~high", for example the second words of each value
                    // joined by "~".
                    temp_tv.setText(String.format("%s~%s", temp_lows[1], temp_highs[1]));
                    setWeatheriv(weatherStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Also dismisses the shared progress dialog, whichever request showed it.
            Utils.dimissDialogSilently(dialog);

        }

    };

    String textParam = "";
    String addressParam = "";

    /**
     * Each registered row maps to a typle code and the current text of its field, and then the
     * editor opens. Every row registered in initview has a case here, so typle and textParam are
     * always freshly set.
     */
    @Override
    public void onClick(View v) {
    	// The default editor screen; only the address row switches to AddPlantAct.
    	Class cls = EdplantinfoAct.class;
        switch (v.getId()) {
            case R.id.linlay1:
                typle = 0;
                textParam = plantname.getText().toString();
                break;
            case R.id.linlay2:
                typle = 1;
                textParam = zhuangjirl.getText().toString();
                break;
            case R.id.linlay3:
                typle = 2;
                textParam = maker.getText().toString();
                break;
            case R.id.linlay4:
                typle = 3;
                textParam = time.getText().toString();
                break;
            case R.id.linlay6:
                typle = 4;
                textParam = country.getText().toString();
                break;
            case R.id.linlay7:
                typle = 5;
                textParam = shenfen.getText().toString();
                break;
            case R.id.linlay8:
                typle = 6;
                textParam = city.getText().toString();
                break;
            case R.id.linlay11:     //精确地址
                typle = 7;
                textParam = address.getText().toString();
                cls = AddPlantAct.class;

                break;
            case R.id.linlay12:
                typle = 8;
                // Sends value and symbol joined by "#": a yield of 1.2 with "Euro(EUR)" selected
                // gives "1.2#EUR".
                textParam = moneyshouyi.getText().toString().trim() + "#" + moneySymbolDeal();
                break;
            case R.id.linlay13:
                typle = 9;
                textParam = jieyuemei.getText().toString();
                break;
            case R.id.linlay14:
                typle = 10;
                textParam = co2.getText().toString();
                break;
            case R.id.linlay15:
                typle = 11;
                textParam = so2.getText().toString();
                break;

            case R.id.linlay10:
                typle = 15;
                textParam = timezone.getText().toString();
                break;

            case R.id.linlay16:
                typle = 12;
                textParam = addressArea.getText().toString();
                break;

            //大村 小村
            case R.id.linlay17:
                typle = 13;
                textParam = addressTown.getText().toString();
                break;
            case R.id.linlay18:
                typle = 14;
                textParam = addressVillage.getText().toString();
                break;
        }
        Intent intent = new Intent(context, cls);
        // The address editor gets plant id, "modify" mode and the address as separate extras;
        // every other editor gets a bundle with typle, qid and the current text.
        if(typle==7){
            intent.putExtra("com.calmeto.smartclient.activitys.AddPlantAct.EXTRA_PID", qid);
            intent.putExtra("com.calmeto.smartclient.activitys.AddPlantAct.EXTRA_OP_PLANT", "modify");
            intent.putExtra("address", textParam);
        }else{
        	Bundle bundle = new Bundle();
            bundle.putInt("typle", typle);
            bundle.putString("qid", qid);
            bundle.putString("data", textParam);
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }


    /**
     * Assigns the key URL before sending, so the reply matches the getinfoplanturl branch in
     * handler.
     */
    public void getinplantinfo(Context context) {
        String plantParams = Misc.printf2Str("&action=queryPlantInfo&plantid=%s", qid);
        getinfoplanturl = Utils.ownervenderfomaturl(context, plantParams);
        Utils.showDialogSilently(dialog);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, getinfoplanturl, false, "数据加载中...");

    }


    /**
     * 左上角点击方法
     */
    private void topLeftViewClick(Context context) {
        // Back action: sends the same "ACTION" broadcast as the photo choices, with "message" as
        // the extra's value.
        Intent i = new Intent("ACTION"); //对应常量的字符串
        i.putExtra("message", "message");
        //传递的数据
        context.sendBroadcast(i); // 发送广播
    }

    /**
     * 设置选择货币时使用的图标
     */
    private void setTextImage(int drawable) {
        // setCompoundDrawables uses the drawable's bounds as they are, so the bounds are set to
        // its minimum size first or the icon would not show.
        Drawable img_off = getResources().getDrawable(drawable);
        img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off
                .getMinimumHeight());
        moneySelect.setCompoundDrawables(null, null, img_off, null);
    }

    /**
     * 选择货币类型后的响应事件
     */
    private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            mSpinerPopWindow.dismiss();
            // moneyIndex is only written, never read. The selection is read back from
            // moneySelect's text.
            moneyIndex = position;
            // The chosen display name is what moneySymbolDeal parses when the yield row is
            // clicked.
            moneySelect.setText(listMoneySymbol.get(position));
        }
    };

    /**
     * 获取货币符号
     */
    private String moneySymbolDeal() {
        String moneyName = moneySelect.getText().toString().trim();
        String moneyResult = "";

        if (!TextUtils.isEmpty(moneyName) && moneyName.length() > 2) {
            try {
                moneyResult = moneyName.substring(moneyName.indexOf("(") + 1, moneyName.indexOf(")"));
            } catch (Exception e) {
                e.printStackTrace();
                moneyResult = "\uffe5";
            }
            return moneyResult;
        }
        return "\uffe5";
    }
}
