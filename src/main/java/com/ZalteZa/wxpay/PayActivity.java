/*
 * Runs a WeChat Pay app payment in three button steps that share the activity's fields. The first
 * starts UnifiedOrderTask, which builds and signs unified-order XML, posts it to an order URL off
 * the UI thread, and stores the parsed reply in prepayResult. The second fills payReq from the
 * reply's prepay_id and signs it; it does nothing until prepayResult is set. The third registers
 * the app and sends payReq to WeChat. Each step appends to logBuffer, which is shown in
 * prepayIdView.
 */
package com.ZalteZa.wxpay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telvevex.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.StringReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;

public class PayActivity extends Activity
{
    TextView prepayIdView;
    PayReq payReq;
    /**
     * Null until an order reply has been parsed; buildPayRequest reads prepay_id from it.
     */
    Map<String, String> prepayResult;
    StringBuffer logBuffer;
    /**
     * Created when the activity is constructed; onCreate and sendPayRequest both register the app
     * id on it.
     */
    final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
    private static final SecureRandom secureRandom = new SecureRandom();
    
    /**
     * Walks the interfaces and their addresses in enumeration order and returns the first
     * non-loopback IPv4 address. Returns null if there is none or if the lookup throws.
     */
    public static String getLocalIpAddress(){  
        try{  
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
            {  
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
                {  
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) { 
                    	if (inetAddress instanceof Inet4Address) {
                    		return inetAddress.getHostAddress().toString();  
                    	}
                    }  
                }  
            }  
        }catch(Exception e){  
            e.printStackTrace();  
        }  
        return null;  
    }

    /** sign the parameters
     */
    private String signParams(List<NameValuePair> params) {
        // Builds name=value& pairs in list order and then appends key=..., so the caller must add
        // the parameters already sorted by name. For example, [appid=A, body=B] gives
        // appid=A&body=B&key=.... The string's bytes go to a.a, and the result is upper-cased.
        StringBuilder builder = new StringBuilder();
        for (int i=0; i<params.size(); i++) {
        	builder.append(params.get(i).getName()).append('=').append(params.get(i).getValue()).append(
        			'&');
        }
        builder.append("key=").append("YOUR_API_KEY");
        
        String result = a.a(builder.toString().getBytes()).toUpperCase();
        Log.e("orion", result);
        return result;
    }

    /** generate the random nonce string based on Md5
     */
    private String randomNonceStr() {
        return a.a(randomBytes());
    }

    /**
     * Sixteen fresh bytes from SecureRandom on each call give each nonce and trade number its own
     * random input.
     */
    private static byte[] randomBytes() {
        byte[] bytes = new byte[16];
        secureRandom.nextBytes(bytes);
        return bytes;
    }

    /** sign the parameters and append to the logBuffer
     */
    private String signParamsWithLog(List<NameValuePair> params) {
        // Builds the same string as signParams, but also appends it to logBuffer and does not
        // upper-case the a.a result.
        StringBuilder builder = new StringBuilder();
        for (int i=0; i<params.size(); i++) {
        	builder.append(params.get(i).getName()).append('=').append(params.get(i).getValue()).append(
        			'&');
        }
        builder.append("key=").append("YOUR_API_KEY");
        
        logBuffer.append("sign str\n" + builder.toString() + "\n\n");
        String result = a.a(builder.toString().getBytes());
        Log.e("orion", result);
        return result;
    }

    /** get the current seconds
     */
    private long currentTimeSeconds() {
        // Whole seconds, truncated: 12,345 ms gives 12.
        return System.currentTimeMillis() / 1000;
    }

    /** build the xml from the parameters
     */
    private String buildXml(List<NameValuePair> params) {
        StringBuilder builder = new StringBuilder();
        // 生成xml格式的Post的数据
        builder.append("<xml>");
        // Each parameter becomes <name>value</name> in list order, with values written as given;
        // [total_fee=1] gives <xml><total_fee>1</total_fee></xml>.
        for (int i=0; i<params.size(); i++) {
        	builder.append("<" + params.get(i).getName() + ">");
        	builder.append(params.get(i).getValue());
        	builder.append("</" + params.get(i).getName() + ">");
        }
        builder.append("</xml>");
        Log.e("orion", builder.toString());
        return builder.toString();
    }

    /** generate the random out trade number based on Md5
     */
    private String randomOutTradeNo() {
        return a.a(randomBytes());
    }

    /** build unified order xml, and signed
     */
    private String buildUnifiedOrderXml() {
    	String ret = null;
        try {
            String nonceStr = randomNonceStr();
            StringBuffer xmlBuffer = new StringBuffer();
            xmlBuffer.append("</xml>");
            
            // Names are added in alphabetical order because signParams signs them in list order.
            List<NameValuePair> packageParams = new LinkedList<NameValuePair>();
            packageParams.add(new BasicNameValuePair("appid", "YOUR_WX_APP_ID"));
            packageParams.add(new BasicNameValuePair("body", "APP pay 一个"));
            packageParams.add(new BasicNameValuePair("mch_id", "YOUR_MCH_ID"));
            packageParams.add(new BasicNameValuePair("nonce_str", nonceStr));
            packageParams.add(new BasicNameValuePair("notify_url", "http://www.shop.example/pay/wx_pay/wx_pay_notify.php"));
            packageParams.add(new BasicNameValuePair("out_trade_no", randomOutTradeNo()));
            packageParams.add(new BasicNameValuePair("spbill_create_ip", getLocalIpAddress()));
            packageParams.add(new BasicNameValuePair("total_fee", "1"));
            packageParams.add(new BasicNameValuePair("trade_type", "APP"));

            // The sign is computed over the other parameters and only then appended, so it is the
            // last element in the XML but not part of its own signed string.
            String sign = signParams(packageParams);
            packageParams.add(new BasicNameValuePair("sign", sign));

            // generate the request xml
            String xmlstring = buildXml(packageParams);
            // getBytes uses the platform default charset, and the bytes are then read back as
            // ISO-8859-1 at one char per byte. With a UTF-8 default, each Chinese character in
            // body becomes three chars.
            xmlstring = new String(xmlstring.toString().getBytes(), "ISO8859-1");
            ret = xmlstring;
        } catch(Exception e) {
            // Any failure while building yields null rather than partial XML.
            Log.e("tree", "fail, ex = " + e.getMessage());
            return null;
        }
        return ret;
    }

    /** build the pay request
     */
    private void buildPayRequest() {
        if (prepayResult == null) {
            return;
        }
        payReq.appId = "YOUR_WX_APP_ID";
        payReq.partnerId = "YOUR_MCH_ID";
        payReq.prepayId = prepayResult.get("prepay_id");
        payReq.packageValue = "prepay_id=" + prepayResult.get("prepay_id");
        // A fresh nonce and timestamp are drawn on each call, so pressing the button again
        // replaces the earlier sign.
        payReq.nonceStr = randomNonceStr();
        payReq.timeStamp = String.valueOf(currentTimeSeconds());

        List<NameValuePair> signParams = new LinkedList<NameValuePair>();
        // The client-side sign uses lowercase keys without underscores, listed in alphabetical
        // order for signParamsWithLog.
        signParams.add(new BasicNameValuePair("appid", payReq.appId));
        signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
        signParams.add(new BasicNameValuePair("package", payReq.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));

        payReq.sign = signParamsWithLog(signParams);

        logBuffer.append("sign\n" + payReq.sign + "\n\n");
        prepayIdView.setText(logBuffer.toString());
        Log.e("orion", signParams.toString());
    }

    /** Send the pay request
     */
    private void sendPayRequest() {
        // Sends payReq as last filled by buildPayRequest; if that step has not run, the request
        // carries whatever a new PayReq holds.
        wxApi.registerApp("YOUR_WX_APP_ID");
        wxApi.sendReq(payReq);
    }

    public Map<String, String> parseXmlToMap(String content) {
        Map<String, String> xml = null;
        try {
            xml = new HashMap<String, String>();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(content));
            int event = parser.getEventType();
            // Every start tag other than the root xml is stored under its name with its text, so a
            // later duplicate tag overwrites an earlier one. For example,
            // <xml><return_code>SUCCESS</return_code><prepay_id>abc</prepay_id></xml> yields
            // {return_code=SUCCESS, prepay_id=abc}.
            while (event != XmlPullParser.END_DOCUMENT) {
                String nodeName=parser.getName();
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (!"xml".equals(nodeName)) {
                            // nextText throws on an element that holds child tags, and any
                            // exception turns the whole result into null.
                            xml.put(nodeName, parser.nextText());
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Log.e("orion", e.toString());
            xml = null;
        }
        return xml;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wxpay);
        prepayIdView = (TextView)findViewById(R.id.editText_prepay_id);
        // payReq and logBuffer are created before any button can be pressed, since all three
        // handlers use them.
        payReq = new PayReq();
        logBuffer = new StringBuffer();

        wxApi.registerApp("YOUR_WX_APP_ID");

        Button payBtn = (Button)findViewById(R.id.unifiedorder_btn);
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnifiedOrderTask task = new UnifiedOrderTask();
                task.execute();
            }
        });

        Button appayBtn = (Button)findViewById(R.id.appay_btn);
        appayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPayRequest();
            }
        });

        Button appayPreBtn = (Button)findViewById(R.id.appay_pre_btn);
        appayPreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
                    public void onClick(View v) {
                buildPayRequest();
            }
        });
    }

    private class UnifiedOrderTask extends AsyncTask<Void, Void, Map<String, String>> {

        private ProgressDialog progressDialog;

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Map<String, String> doInBackground(Void... params) {
            // A wx_order_url system property, when set, overrides the string resource.
            String url = System.getProperty("wx_order_url", getString(R.string.wx_order_url));
            String entity = buildUnifiedOrderXml();

            Log.e("orion", entity);

            byte[] buf = HttpUtil.httpPost(url, entity);
            // A null body from httpPost is reported as a failed order in onPostExecute.
            if (buf == null) {
                return null;
            }
            // Decoded with the platform default charset.
            String content = new String(buf);
            Log.e("orion", content);
            Map<String, String> xml = parseXmlToMap(content);
            return xml;
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before doInBackground starts, and dismissed in onPostExecute
            // whatever the outcome.
            progressDialog = ProgressDialog.show(PayActivity.this, "提示", "正在获取预支付订单");
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result == null) {
                Toast.makeText(PayActivity.this, "获取预支付订单失败", Toast.LENGTH_SHORT).show();
                return;
            }
            // If the reply lacks prepay_id, the log shows null, and buildPayRequest will still
            // proceed with that map.
            logBuffer.append("prepay_id\n" + result.get("prepay_id") + "\n\n");

            prepayIdView.setText(logBuffer.toString());
            prepayResult = result;
        }
    }

}
