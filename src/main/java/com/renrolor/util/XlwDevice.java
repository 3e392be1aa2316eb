/*
 * Singleton facade over several other singletons: device search, smart configuration, status
 * checking, a local client and a server client. Building it runs LibraryInit, which resets each
 * component and registers inner listeners that forward every event to the one XlwDeviceListener
 * given to SetXlwDeviceListener. Found devices go into the table kept by XlwDeviceCheck, and are
 * dropped again when the listener returns false. Sends try the local route first and fall back to
 * the server.
 */
package com.renrolor.util;

import android.os.SystemClock;
import android.util.Log;

public class XlwDevice
{
	/**
	 * The methods here return ERR_MAC_INVALID and ERR_IP_NOT_EXIST themselves; other results come
	 * straight from the client classes.
	 */
	public static final int ERR_BUSY 				= -1;
	public static final int ERR_MAC_INVALID			= -2;
	public static final int ERR_IP_NOT_EXIST		= -3;
	public static final int ERR_MAC_NOT_EXIST		= -4;
	public static final int ERR_TIMER_OUT			= -10;
	public static final int ERR_DEVICE_OFFLINE		= -11;
	
	/**
	 * Created on the first getInstance call. The constructor is public, so each new XlwDevice()
	 * also reruns LibraryInit against the same shared components.
	 */
	private static XlwDevice m_inst = null;
	/**
	 * While this is null, every forwarded event is dropped, and found devices are not added to the
	 * table.
	 */
	private XlwDeviceListener m_listener 	= null;
	
	public XlwDevice()
	{
		LibraryInit();
	}

	public static XlwDevice getInstance()
    {
    	if(m_inst==null){
    		m_inst = new XlwDevice();
    	}

    	return m_inst;
    }
	
	/**
	 * For the two found callbacks, the return value decides whether the device stays in the
	 * XlwDeviceCheck table. A true from onSmartFound also stops the smart response listener.
	 */
	public interface XlwDeviceListener
	{
		boolean onSearchFound(String mac, String ip, String ver, String caps, String extend);        
		boolean onSmartFound(String mac, String ip, String ver, String caps, String extend);        
		void	onSendError(String mac, int sn, int errId);
        void	onReceive(String mac, byte[] data, int length);
        void    onStatusChange(String mac,int Status);
	}
	
	
	public void SetXlwDeviceListener(XlwDeviceListener value)
	{
		m_listener=value;
	}
	
	 
	/**
	 * Each component is cancelled before it is initialised, so calling this again restarts
	 * everything. The check interval is set before DoInit and run so that the first run uses it.
	 */
	public void LibraryInit()
	{
		Log.v("xlw", "LibraryInit");
		
        XlwSmartResponse.getInstance().cancel();
        XlwSmartResponse.getInstance().DoInit();
		XlwSmartResponse.getInstance().SetListener(new XlwSmartResponse.XlwSmartResponseListener(){
			@Override
			public void onSmartFound(String mac, String ip, String ver, String caps, String extend){
				if (m_listener!=null) {
					// Closes any local connection to this MAC before its new IP is recorded.
					XlwClientLocal.getInstance().DoClose(mac);
					XlwDeviceCheck.getInstance().DeviceUpdate(mac, ip);
					if(!m_listener.onSmartFound(mac, ip, ver, caps, extend)) {
						XlwDeviceCheck.getInstance().DeviceDel(mac);
					} else {
						XlwSmartResponse.getInstance().cancel();
					}
				}
			}
		});
		
		XlwDeviceSearch.getInstance().cancel();
		XlwDeviceSearch.getInstance().DoInit();
		XlwDeviceSearch.getInstance().SetDeviceSearchListener(new XlwDeviceSearch.DeviceSearchListener()
		{
			@Override
			public void onSearchFound(String mac, String ip, String ver, String caps, String extend){
				if (m_listener!=null) {
					XlwDeviceCheck.getInstance().DeviceUpdate(mac, ip);
					if (!m_listener.onSearchFound(mac, ip, ver, caps, extend)) {
						XlwDeviceCheck.getInstance().DeviceDel(mac);
					}
				}
			}
		});
		
		
		XlwDeviceCheck.getInstance().cancel();
		XlwDeviceCheck.getInstance().SetDeviceCheckListener(new XlwDeviceCheck.DeviceCheckListener()
		{
			@Override  
            public void onStatusChange(String mac,int status){ 
				// Status 10 closes the local connection. DoSendLocal sends only while the status
				// is 11.
				if (status==10){
					XlwClientLocal.getInstance().DoClose(mac);
				}
				if (m_listener!=null) {
					m_listener.onStatusChange(mac, status);
				}
			}    
		});
		XlwDeviceCheck.getInstance().m_checkInerval = 3000;
		XlwDeviceCheck.getInstance().DoInit();
		XlwDeviceCheck.getInstance().run();
		
		
		
		
		XlwClientLocal.getInstance().DoInit();
		XlwClientLocal.getInstance().SetXlwLocalClientListener(new XlwClientLocal.XlwClientLocalListener(){ 
		    @Override  
            public void onSendError(String mac,int errId){ 
		    	if (m_listener!=null) {
					// Local send errors carry no serial number, so 0 is passed as sn.
					m_listener.onSendError(mac, 0, errId);
				}
            }
		    
			@Override
			public void onReceive(String mac, byte[] data, int length) {
				if (m_listener!=null) {
					m_listener.onReceive(mac, data, length);
				}
			}
			
        });
		
		XlwClientApp.getInstance().SetAppClientListener(new XlwClientApp.XlwClientAppListener(){
			@Override
			public void onSendError(String mac,int sn, int errId) { 
		    	if (m_listener!=null) {
					m_listener.onSendError(mac, sn, errId);
				}
            }

			@Override
			public void onReceive(String mac,byte[] data, int length) {
				if (m_listener!=null) {
					m_listener.onReceive(mac, data, length);
				}
			}
			
		});
		XlwClientApp.getInstance().DoInit();
		XlwClientApp.getInstance().start();
	}

    
	/**
	 * Stops checking, searching and smart configuration, and resets the local client by calling
	 * its DoInit.
	 */
	public void LibraryRelease(){
    	Log.v("xlw","LibraryRelease");
    	ConfigWireless.getInstance().cancel();
    	XlwDeviceCheck.getInstance().cancel();
    	XlwDeviceSearch.getInstance().cancel();
    	XlwSmartResponse.getInstance().cancel();
    	XlwClientLocal.getInstance().DoInit();
    }
	
	
	public String GetLibraryVersion(){
    	return "v2.0-beta4";
    }
    
	public void SetServer(String value){
		XlwClientApp.getInstance().m_server = value;
    }


    public void SetServerTimerout(int value){
    	XlwClientApp.getInstance().m_sendTimerout = value;
    }
    
    /**
     * A negative interval is clamped to 0. The check task is then cancelled and run again so that
     * the new interval takes effect.
     */
    public void SetStatusCheck(int interval){
    	if (interval<0) interval = 0;
    	Log.v("xlw","set status check interval " + String.valueOf(interval));
		XlwDeviceCheck.getInstance().m_checkInerval = interval;
		XlwDeviceCheck.getInstance().cancel();
		XlwDeviceCheck.getInstance().run();
    }
    
    public void SetLocalDataPort(int port) {
    	Log.v("xlw","set local data port " + String.valueOf(port));
    	XlwClientLocal.getInstance().m_port = port;
    }
    
    /**
     * Empties the previous search results, sets the search count to 10 and its start tick to now,
     * then restarts the search task.
     */
    public void DeviceSearch(){
    	Log.v("xlw","start device search...");
		XlwDeviceSearch.getInstance().DeviceClear();
		XlwDeviceSearch.getInstance().m_countNeedSearch = 10;
		XlwDeviceSearch.getInstance().m_tickNeedSearch = System.currentTimeMillis();
		XlwDeviceSearch.getInstance().cancel();
		XlwDeviceSearch.getInstance().run();
    }
	
	public void DeviceSearchStop()
	{
		Log.v("xlw","stop device search...");
		XlwDeviceSearch.getInstance().cancel();
	}
	
	public void DeviceClear()
	{
		XlwDeviceSearch.getInstance().DeviceClear();
		XlwDeviceCheck.getInstance().DeviceClear();
	}
    
	
	/**
	 * The count and the index lookups read the XlwDeviceCheck table, which both search and smart
	 * configuration fill.
	 */
	public int DeviceCount()
	{
		return XlwDeviceCheck.getInstance().DeviceCountGet();
	}
	
	public String DeviceMacGet(int index)
	{
		return XlwDeviceCheck.getInstance().DeviceMacGet(index);
	}
	
	public String DeviceIpGet(int index)
	{
		return XlwDeviceCheck.getInstance().DeviceIpGet(index);
	}
	
	
	public String DeviceIpGet(String mac)
	{
		return XlwDeviceCheck.getInstance().DeviceIpGet(mac);
	}
	
	
	public int	DeviceStatusGet(String mac)
	{
    	return XlwDeviceCheck.getInstance().DeviceStatusGet(mac);
    }
	
    /**
     * Rejects a password longer than 63 characters. The timeout is clamped to 10000..120000, so
     * 5000 becomes 10000 and 300000 becomes 120000. All config tasks are stopped and, after a 50
     * ms pause, the response listener is started. The parameters are set and the sender run only
     * if that listener starts; otherwise false is returned.
     */
    public boolean SmartConfigStart(String ssid, String pass, int timeOut)
    {
    	Log.v("xlw", String.format("SmartConfigStart(), ssid=%s, timeout=%d", ssid, timeOut
    			));
    	
    	if(pass.length()>63) return false;
    	if(timeOut<10*1000) timeOut = 10*1000;
    	if(timeOut>120*1000) timeOut = 120*1000;
    	XlwSmartResponse.getInstance().cancel();
        
        ConfigWireless.getInstance().cancel();
    	XlwSmart.getInstance().cancel();
        SystemClock.sleep(50);
        if(XlwSmartResponse.getInstance().run())
        {
        	XlwSmart.ssid = ssid;
        	XlwSmart.pass = pass;
        	// Stores an absolute deadline one second short of the timeout: a 10000 timeout gives
        	// now + 9000.
        	XlwSmart.timeOut = timeOut + System.currentTimeMillis() - 1000;
        	XlwSmart.getInstance().run();
        	return true;
        }
        else
        {
        	return false;
        }
    }
    
    public void SmartConfigStop()
    {
    	XlwSmart.getInstance().cancel();
    	XlwSmartResponse.getInstance().cancel();
    }
    
    public int SmartConfigProgressGet()
    {
    	// Read from a static field that XlwSmart sets.
    	return XlwSmart.progress;
    }
	
	/**
	 * A MAC must be exactly 12 characters. The IP comes from the status table, and an empty IP
	 * means the device was never found.
	 */
	public int DeviceConnect(String mac)
	{
		String ip;
		int result;
		
		Log.v("xlw", String.format("DeviceConnect(), mac=%s", mac));
		
		if((mac == null)||(mac.length() != 12)) return ERR_MAC_INVALID;
		
		ip = XlwDeviceCheck.getInstance().DeviceIpGet(mac);
		if(ip.equals("")) return ERR_IP_NOT_EXIST;
		
		result = XlwClientLocal.getInstance().DoConnect(mac, ip);
		
		return result;
	}
	
	public int DeviceIsConnected(String mac)
	{
		int result;
		
		Log.v("xlw", String.format("DeviceIsConnected(), mac=%s", mac));
		
		if((mac == null)||(mac.length() != 12)) return ERR_MAC_INVALID;

		result = XlwClientLocal.getInstance().IsConnected(mac);		
		return result;
	}
	
	
	/**
	 * Sends locally only when the device has a known IP and status 11. Either missing condition
	 * yields ERR_IP_NOT_EXIST, which DoSend reads as "no local route".
	 */
	public int DoSendLocal(String mac, byte[] data, int length)
	{
		String ip;
		int status;
		
		if((mac == null)||(mac.length() != 12)) return ERR_MAC_INVALID;
		
		ip = DeviceIpGet(mac);
		status = DeviceStatusGet(mac);
		Log.v("xlw", String.format("mac=%s, i=%s, status=%d", mac, ip,status));
		if(ip.equals("")||status!=11){
			return ERR_IP_NOT_EXIST;
		} 
		Log.v("xlw", String.format("DoSendLocal(), mac=%s, length=%d", mac, length));
		return XlwClientLocal.getInstance().DoSend(mac, ip, data, length);
	}
	
	public int DoSendServer(String mac, byte[] data, int length)
	{
		if((mac == null)||(mac.length() != 12)) return ERR_MAC_INVALID;
		Log.v("xlw", String.format("DoSendServer(), mac=%s, length=%d", mac, length));
		return XlwClientApp.getInstance().DoSend(mac, data, length);
	}
	
	/**
	 * An invalid MAC returns ERR_MAC_INVALID from the local attempt without trying the server. Any
	 * other local result, including a failed send, is returned as is.
	 */
	public int DoSend(String mac, byte[] data, int length)
	{
		int iRet;
		Log.v("xlw", String.format("DoSend(), mac=%s, length=%d", mac, length));
		iRet = DoSendLocal(mac, data, length);
		if(iRet==ERR_IP_NOT_EXIST) {
			// no local route to the device, fall back to the server
			iRet = DoSendServer(mac, data, length);
		}
		return iRet;
	}
	
	
}
