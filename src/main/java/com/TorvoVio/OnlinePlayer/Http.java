/*
 * Downloads HTTP resources with the Apache HttpClient, either into a file (appending, with a Range
 * header to resume) or into a string. download() and syncRequest() first reset per-transfer state
 * with initData(). They then call jumpToURL(), which builds the request, sets headers, timeouts
 * and a redirect handler, and executes it on the calling thread. jumpToURL() sends the reply to
 * _getResponseBody() for string requests or to write2File() for file requests. In convert mode
 * write2File() writes nothing and hands the open stream to readHttpData(), which the caller then
 * polls until it returns -1. cancel() and the timeout task abort currentRequest from another
 * thread and record why in stopReason, which jumpToURL() checks after the body has been read.
 */
package com.TorvoVio.OnlinePlayer;

import android.content.Context;
import android.net.ParseException;

import com.TorvoVio.OnlinePlayer.util.MyUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ProtocolException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class Http 
{
	/**
	 * Connect timeout in milliseconds, applied to every request built by jumpToURL.
	 */
	public static final int HTTP_CONNECTION_TIMEOUT = 30000;
	/**
	 * Socket read timeout in milliseconds; a read that stalls longer fails with an IOException
	 * inside the copy loops.
	 */
	public static final int HTTP_SOCKET_TIMEOUT = 60000;
	public static final String HTTP_1_1 = "";
	public static final String TAG = "Http";
	public static final String DEFAULT_CONTENT_CHARSET = "";
	
	/**
	 * Stays null for objects made with the copy constructor, so every block guarded by a null
	 * check on it is skipped for those copies.
	 */
	Context mContext = null;
	
	/**
	 * Created once in initClass and reused for every request; jumpToURL replaces its params and
	 * redirect handler on each call.
	 */
	DefaultHttpClient httpClient = null;
	/**
	 * Non-null only from a successful execute until jumpToURL clears it, so isDownloading() and
	 * syncRequest() read it as the "request in flight" flag.
	 */
	HttpResponse currentReply = null;
	/**
	 * Assigned just before execute so that abortRequest, which may run on another thread, has the
	 * request to abort.
	 */
	HttpRequestBase currentRequest = null;
	
	boolean cookiesEnabled = false;
	
	
	/**
	 * Set true when a reply comes back with status 206, which means the server honoured the Range
	 * header.
	 */
	boolean mIsResumingSupport = false;
	/**
	 * Millisecond timestamp of the last speed sample; write2File sets it before copying starts.
	 */
	long mLastReportTime = 0;
	
	/**
	 * Opened in append mode by download(); write2File writes to it and closes it, and download()
	 * closes it again afterwards.
	 */
	private FileOutputStream mOutputStream = null;	
	/**
	 * Full destination path. write2File uses it to reopen the file with truncation and to rename
	 * it, and it is set in convert mode too.
	 */
	private String mOutputFileName = null;

	
	/**
	 * Request kinds chosen in jumpToURL's switch; any other value leaves no request built.
	 */
	public class HttpMethod
	{
		public static final int httpGet = 0;
		public static final int httpPost = 1;
		public static final int httpHead = 2;
		public static final int httpDeleteResource = 3;
	}

	/**
	 * Values kept in stopReason. abortRequest sets them, and initData puts the field back to
	 * NO_STOPPED before each transfer.
	 */
	public class StopReason 
	{
		public static final int NO_STOPPED = 100;
		public static final int DOWNLOAD_FINISHED = 101;
		public static final int USER_CANCELLED = 102;
		public static final int USER_PAUSED = 103;
		public static final int TIME_OUT = 104;
		public static final int MAX_AUTO_JUMPS_REACHED = 105;
		public static final int AUTO_RESTART = 106;
		public static final int CANNOT_RESUME = 107;
	} 

	/**
	 * Result codes returned by download, jumpToURL and write2File; NO_HTTP_ERROR (0) means
	 * success, and getLastErrorText() gives the matching message.
	 */
	public class Error 
	{
		public static final int NO_HTTP_ERROR = 0;
		
		public static final int UNABLE_CREATE_DIR = 20;
		public static final int UNABLE_CREATE_FILE = 21;
		public static final int INVALID_URL = 22;
		public static final int ALREADY_DOWNLOADING = 23;
		public static final int INVALID_INITIAL_FILE_SIZE = 24;
		public static final int MISSING_RESUME_FILE = 25;
		public static final int UNABLE_RESUME_DOWNLOAD = 26;
		public static final int UNABLE_APPEND_FILE = 27;
		public static final int TOO_MUCH_REDIRECTIONS = 28;
		public static final int INTERNAL_NETWEORK_TIME_OUT = 29;
		public static final int CONNECTION_REFUSED = 30;
		public static final int HOST_NOT_FOUND_ERROR = 31;
		public static final int CONTENT_ACCESS_DENIED = 32;
		public static final int CONTENT_NOT_FOUND = 33;
		public static final int UNKNOW_NETWEORK_ERROR = 34;
		public static final int USER_CANCELLED = 35;
	}

	/**
	 * Returns the message from the latest failure. initData does not clear it, so it can still
	 * describe an earlier transfer.
	 */
	public String getLastErrorText()
	{
		return mLastError;
	}
	
	int stopReason;
	boolean pauseOnDestroyF;
	boolean skipExistentFiles;
	boolean downloadStartedFlag;
	int timeOutTimerId;
	int timeLeftTimerId;
	
	
	boolean syncFlag;
	
	int httpMethod;
	boolean autoRestartOnFail;
	
	int retriesCount;
	int maxRetries;
	
	String customHeaders[];
	
	/**
	 * Holds milliseconds, not seconds: setTimeOut(30) stores 30000. It is used directly as the
	 * timer delay and as the connection-pool wait.
	 */
	int timeOutSeconds;		
	/**
	 * Body text of a string request; initData empties it, so a failed syncRequest returns "".
	 */
	String data;
	boolean usePercentageForTimeLeft;

	File outputFile;
	
	/**
	 * First URL of the transfer. Its host completes host-less URLs in jumpToURL, and
	 * reportDownloadProgress also reads it.
	 */
	URL oriURL;
	String userAgent;

	String parameters;

	boolean resuming;
	boolean deleteFileOnError;
	
	/**
	 * Length of the destination file when download() opened it. It becomes the start of the Range
	 * header and is reset to 0 when the server sends the whole file.
	 */
	private long downloadRangeStart = 0;
	/**
	 * Expected total in bytes. In write2File this is the response's Content-Length plus the bytes
	 * already on disk; an unknown length contributes -1.
	 */
	long totalToDownloadSize;
	long totalDownloadedSize;
	long prevTotalDownloadedSize;

	int initialDownloadSize;

	/**
	 * Counts completed requests in the current transfer; jumpToURL refuses to run once it exceeds
	 * maxAutoJumps.
	 */
	int autoJumps;
	int maxAutoJumps;
	boolean autoJump;

	int downloadSpeed;
	int timeLeft;

	float currentPercentage;
	float lastPercentage;

	
	boolean timeOut;
	int lastErrorCode;
	ArrayAvg downloadSpeedAvg;
	ArrayAvg timeRemainingAvg;
	
	private String mLastError = "";
	
	public Http(Context c)
	{
		mContext = c;
		initClass();
	}
	
	/**
	 * Copies settings only: mContext stays null, and no transfer state is carried over.
	 */
	public Http(Http httpCopy)
	{
		initClass();
		copyHttpObject(httpCopy);
	}
    
	/**
	 * Sets defaults of 5 jumps, 3 retries and a 30 s timeout, which is stored as 30000 ms.
	 * Settings made here survive initData, which resets only per-transfer fields.
	 */
	void initClass()
	{
    	httpClient = new DefaultHttpClient();
    	outputFile = null;
    	downloadSpeedAvg = new ArrayAvg(100);
    	timeRemainingAvg = new ArrayAvg(100);

    	resetRetries();

    	customHeaders = null;
    	setUserAgent("");

    	setAutoJumps(true);
    	setMaxAutoJumps(5);
    	setMaxRetries(3);
    	setTimeOutOption(true);
    	setTimeOut(30);
    	setSkipExistentFiles(false);
    	setPauseOnDestroy(false);
    	setUsePercentageForTimeRemaining(true);
    	setCookiesEnabled(true);    	
    	setDeleteFileOnError(true);
       
    	timeOutTimerId = -1;
    	timeLeftTimerId = -1;
    	
    	mConvertFormat = false;
	}
	
	/**
	 * Run at the start of every download and syncRequest. It does not touch downloadRangeStart,
	 * mLastError or any setting.
	 */
	void initData()
	{
		httpMethod = HttpMethod.httpGet;

		stopReason = StopReason.NO_STOPPED;
		resuming = false;
		
		syncFlag = false;
		downloadStartedFlag = false;
		autoRestartOnFail = false;
		autoJumps = 0;
    	clearCurrentReply();
    	stopActiveTimeOutTimer();
    	data = new String();
    	totalToDownloadSize = 0l;
    	totalDownloadedSize = 0l;
    	prevTotalDownloadedSize = 0l;
    	initialDownloadSize = 0;
	
    	currentPercentage = 0.0f;
    	lastPercentage = 0.0f;
    	downloadSpeed = 0;
    	timeLeft = 0;

    	lastErrorCode = Error.NO_HTTP_ERROR;	
	}
    
	/**
	 * timeOutSeconds holds milliseconds, so dividing by 1000 gives back the seconds that
	 * setTimeOut expects (30000 becomes 30). customHeaders is assigned by reference, so both
	 * objects share one array. The copied outputFile keeps only the last name segment, so its path
	 * resolves against the working directory.
	 */
	void copyHttpObject(Http httpSrc)
	{
    	setUserAgent(httpSrc.userAgent);
    	setAutoJumps(httpSrc.autoJump);
    	setMaxAutoJumps(httpSrc.maxAutoJumps);
    	setMaxRetries(httpSrc.maxRetries);
    	setTimeOutOption(httpSrc.timeOut);
    	setTimeOut(httpSrc.timeOutSeconds / 1000);     
    	setSkipExistentFiles(httpSrc.skipExistentFiles);
    	setPauseOnDestroy(httpSrc.pauseOnDestroyF); 
    	setUsePercentageForTimeRemaining(httpSrc.usePercentageForTimeLeft);
    	setCookiesEnabled(httpSrc.cookiesEnabled);
    
    	if(httpSrc.outputFile != null)
    	{
    		closeOutputFile();
    		outputFile = new File(httpSrc.outputFile.getName());
    	}
    
    	clearCookies();
    	addCookies(httpSrc.getCookies("|"), "|");
    
    	customHeaders = httpSrc.customHeaders;
	}

    void clearCurrentReply()
    {
		currentReply = null;
	}

	public boolean isDownloading(){
    	return (currentReply != null);
	}


	public long getFileSize()
    {
    	return totalToDownloadSize;
	}
	
	public class ArrayAvg
	{
		int maxItems;
		Vector<Float> arrayAvg;
		
		public ArrayAvg(int items) {
		}

		float add(float value) {
			
			return 0;
		}
		
		float avg(){
			return 0;
		}
		
		void reset() {
		}
		
	} 

	public class CustomRedirectHandler extends DefaultRedirectHandler 
	{
		public URI getLocationURI(HttpResponse response,
				HttpContext context) 
		{
			URI uri = null;
			try 
			{
				uri = super.getLocationURI(response, context);
			} 
			catch (IllegalArgumentException e) 
			{
				e.printStackTrace();
			} 
			catch (ProtocolException e) 
			{
				e.printStackTrace();
			}
			if(uri == null)
			{
				Header locationHeader = response.getFirstHeader("location");
				if(locationHeader == null) 
					return null;
			
				String location = locationHeader.getValue();
				try 
				{
					uri = new URI(location);
				} 
				catch (URISyntaxException e) 
				{
					e.printStackTrace();
				} 
				catch (IllegalArgumentException e)
				{
					e.printStackTrace();
				} 
				if(uri == null)
				{
					// retry with the last path segment URL-encoded
					String urlName = null;
					String urlNameEncoded = null;
					// Skips a location ending in "/" because there is no segment to encode. A
					// location with no "/" has lastIndexOf -1, so the whole string is encoded and
					// nothing is kept before it.
					if(location.lastIndexOf("/") < location.length() - 1)
						urlName = location.substring(location.lastIndexOf("/") + 1);
					if(urlName != null)
					{
						try 
						{
							urlNameEncoded = URLEncoder.encode(urlName, "UTF-8");
						} 
						catch (UnsupportedEncodingException e) 
						{
							e.printStackTrace();
						}
					}
					if(urlNameEncoded != null)
					{
						location = location.substring(0, location.lastIndexOf("/") + 1) + urlNameEncoded;
						try 
						{
							uri = new URI(location);
						} 
						catch (URISyntaxException e) 
						{
							e.printStackTrace();
						} 
						catch (IllegalArgumentException e)
						{
							e.printStackTrace();
						} 
					}
				}
			}
			return uri;
		}
	} 

	public class Cookies
	{
		
		void addCookies(String cookies, String separator) {
			
		}
		
		String getCookies(String separator) {
			return null;
		}
		
		void clearCookies() {
		}
		
		public void addCookie(String cookieInf) {
		}
	} 
    
    
	/**
	 * The count starts at 1, so with the default maxRetries of 3, canRestartFailedDownload is true
	 * for counts 1 and 2 only.
	 */
	void resetRetries()
	{
		retriesCount = 1;
	}
    
	boolean canRestartFailedDownload()
	{
		return (retriesCount < maxRetries);	
	}
	
	
	public void setUserAgent(String userAgent){
		this.userAgent = userAgent;
	}
	
	/**
	 * Static, so it is shared by every instance. jumpToURL sends it only when the instance's own
	 * userAgent is null or empty, and nothing is sent when both are empty.
	 */
	public static String HTTP_GLOBAL_USER_AGENT = "";	
	
	public static void setGlobalUserAgent(String userAgent) {
    	HTTP_GLOBAL_USER_AGENT = userAgent;
	}
	
	public void setAutoJumps(boolean option)
	{
		autoJump = option;
	}
	
	public void setMaxAutoJumps(int maxJumps) {
		// Values of 0 or less become 1, so at least one request is always allowed.
		maxAutoJumps = (maxJumps <= 0) ? 1 : maxJumps;
	}
	
    public void setTimeOutOption(boolean option)
    {
    	timeOut = option;
	}
    
	public void setTimeOut(int timeoutSec) {
    	// Clamps to at least 1 second before converting: 0 becomes 1, which stores 1000 ms.
    	timeoutSec = (timeoutSec < 1) ? 1 : timeoutSec;  
    	timeOutSeconds = timeoutSec * 1000;
	}
	
	public void setMaxRetries(int maxRetriesParam) {
    	maxRetries = (maxRetriesParam <= 0) ? 1 : maxRetriesParam;
	}
	
    /**
     * When enabled, download() creates no file and write2File passes the response stream to
     * readHttpData instead of writing it. ext is appended to the file name after a normal file
     * download finishes, and reportProgress turns on speed sampling.
     */
    void setConvertFormat(boolean bEnabled, String videoid, String ext, boolean reportProgress)
    {
    	mConvertFormat = bEnabled;
    	mConvertVideoId = videoid;
    	mFormatExt = ext;
    	
    	mReportProgress = reportProgress;
    }

	public void setSkipExistentFiles(boolean skip)
	{
		skipExistentFiles = skip;
	}

	public void setPauseOnDestroy(boolean pauseOnDestroy)
	{
		pauseOnDestroyF = pauseOnDestroy;
	}
    
	public void setUsePercentageForTimeRemaining(boolean usePercentage)
	{
		usePercentageForTimeLeft = usePercentage;
	}

	public void setCookiesEnabled(boolean bEnable)
	{
		cookiesEnabled = bEnable;
    }
	
	public void setDeleteFileOnError(boolean doDelete)
	{
		deleteFileOnError = doDelete;
	}
	  
    
    public int getDownloadSpeed(){
    	return downloadSpeed;
	}
	
	public int getTimeRemaining() {
    	return timeLeft;
	}
    
	public File getDestiationFile() {
    	return outputFile;
	}
    
	public int getLastError()
	{
		return lastErrorCode;
	}
    
	public int getLastStopReason()
	{
		return stopReason;
	}
    
	
	void sendDownloadError(int errorCode) 
	{
    }
	
	/**
	 * Records the code, then calls deleteOutputFile.
	 */
	void timeOutDownloadError(int errorCode) {	
		lastErrorCode = errorCode;
		deleteOutputFile();
	}

	public void addCookie(String cookieInfo)
	{
	}
	
	public void addCookies(String cookieInfoList, String cookieSeparator)
	{
	}

	public String getCookies(String cookieSeparator)
	{
    	return null;
	}
	
	public void clearCookies()
	{
	}


	
	/**
	 * Returns an Error code. It resets state, creates the folder and destination file, opens the
	 * file for appending and runs one request through jumpToURL, which writes the body
	 * synchronously. It returns UNABLE_CREATE_FILE without any request when fileName is null or
	 * empty.
	 */
	public int download(
			URL urlLink, 
			String destinationFolder, 
			String fileName, 
			boolean useUniqueName,
			boolean bResume)
	{
		int nRet = Error.UNABLE_CREATE_FILE;
		
		File outFile = null;
		boolean resume = bResume;
		
		initData();

		if(destinationFolder != null && destinationFolder.length() > 0)
		{
			outFile = new File(destinationFolder);
			if(!outFile.exists())
			{
				if(outFile.mkdirs() == false)
				{
					mLastError = "Cannot create directory:" + destinationFolder;
					return Error.UNABLE_CREATE_DIR;
				}
			}
		}
		
		// No folder means the name alone, as with an empty folder.
		if(destinationFolder == null)
			destinationFolder = "";
		if(fileName != null && fileName.length() > 0)
		{
			String destination;
			
			// An empty folder gives lastIndexOf -1 == length - 1, so the file name is used alone
			// as a relative path. "/dl" with "a.mp4" gives "/dl/a.mp4", and "/dl/" with "a.mp4"
			// also gives "/dl/a.mp4".
			if(destinationFolder.lastIndexOf("/") == destinationFolder.length() - 1)
				if(useUniqueName)
					destination = MyUtils.uniqueFileName(destinationFolder + fileName);
				else
					destination = destinationFolder + fileName;
			else
				if(useUniqueName)
					destination = MyUtils.uniqueFileName(destinationFolder + "/" + fileName);
				else
					destination = destinationFolder + "/" + fileName;
			
			mOutputStream = null; 

			// In convert mode no file or stream is opened; mOutputStream stays null, which
			// write2File accepts only in this mode.
			if(!mConvertFormat)
			{
				outFile = new File(destination);
				
				if(!outFile.exists())
				{
					// A new file is treated as a resume of an empty one, so the request carries
					// "bytes=0-".
					resume = true;
					try 
					{
						outFile.createNewFile();
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
						if(mContext != null)
						{
						}
						mLastError = e.toString();
						return Error.UNABLE_CREATE_FILE;
					}				
				}
				else 
				{
					// Without resume an existing file is recreated empty, so its length and the
					// range start are both 0.
					if(resume == false){
						outFile.delete();
						try 
						{
							outFile.createNewFile();
						} 
						catch (IOException e) 
						{
							e.printStackTrace();
							if(mContext != null)
							{
							}
							mLastError = e.toString();
							return Error.UNABLE_CREATE_FILE;
						}				
					}
				}
				this.resuming = resume;
			
				// With 1048576 bytes already on disk, the request asks for "bytes=1048576-" and
				// new bytes append after them.
				downloadRangeStart = outFile.length();
			
				mOutputStream = null;
				try 
				{
					mOutputStream = new FileOutputStream(outFile, true);
				} 
				catch (FileNotFoundException e) 
				{
					mLastError = e.toString();
					e.printStackTrace();
				}
				if(mOutputStream == null)
				 		return Error.UNABLE_CREATE_FILE;
			}
			mOutputFileName = destination;
			oriURL = urlLink;
			// Returns only after the whole body has been written or the request failed, so the
			// stream can be closed right after.
			nRet = jumpToURL(urlLink);

			// write2File normally closes the stream already, and closing a FileOutputStream a
			// second time has no effect; this close also covers returns before write2File ran.
			if(mOutputStream != null)
			{
				try 
				{
					mOutputStream.flush();
					mOutputStream.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
					mLastError = e.toString();
				}
				mOutputStream = null;
			}
		}
		else
			mLastError = "Empty file name";
		
		return nRet;
	}
	
	
	public int resume(
		URL urlLink, 
		String fileName, 
		boolean nestJump){
	
		int nRet = Error.NO_HTTP_ERROR;

		
		return nRet;
	}
	
	public void pause()
	{
		
	}

	
	/**
	 * Safe to call from another thread during a transfer: the abort makes the blocked execute or
	 * read fail, and jumpToURL then reports USER_CANCELLED.
	 */
	public void cancel()
	{
    	abortRequest(StopReason.USER_CANCELLED);	
	}
	
	/**
	 * Returns the body as text, or "" when a request is already running or the request failed.
	 */
	public String downloadWebpage(URL urlLink, boolean nestJump)
	{
		return syncRequest(HttpMethod.httpGet, urlLink, "", nestJump);
	}
		
	public String downloadWebpagePost(URL urlLink, String dataToPost, boolean nestJump){
	    String hReply = "";
		
	    
	    return hReply;
	} 
    
	public String head(URL urlLink){
	    return null;
	} 
	
	public void addHeaderParameter(String key, String value)
	{
	}
	
	public void addHeaderParameters(String headers, String separator)
	{
	}
    
	public void clearHeaderParameters()
	{
	} 
	
	int networkReplyToEnumHTTP(int networkReplyCode) {
		return 0;    
    } 


	/**
	 * Looks only at the first Content-Encoding header and accepts any value containing "gzip".
	 */
	boolean isGZipStream(HttpResponse response)
	{
        Header[] headers = response.getHeaders("Content-Encoding");
        if(headers == null || headers.length <= 0)
        	return false;
        
        return headers[0].getValue().contains("gzip");
	}
	
	void restartFailedDownload() {
	}

	void stopTimeLeftTimer() {
				
	}

	void startTimeLeftTimer() {
	}
	
	void stopActiveTimeOutTimer()
	{
	  if(timerTimeout != null)
	  {
		  timerTimeout.cancel();
	      timerTimeout = null;
	  }
	}

	/**
	 * Schedules timeoutTask to abort the request with TIME_OUT after timeOutSeconds, which already
	 * holds milliseconds.
	 */
	void startTimeOutTimer()
	{
	  stopTimeLeftTimer();
	  timerTimeout = new Timer();
	  timerTimeout.schedule(timeoutTask, timeOutSeconds);
	}

	public String getResponseBody(HttpResponse response)
	{
		String response_text = null;

		try
		{
			HttpEntity entity = response.getEntity();
			response_text = _getResponseBody(entity);
		}
		catch(ParseException e)
		{
			e.printStackTrace();
		}
		return response_text;
	}
	
	/**
	 * Reads the whole entity as text. The charset comes from Content-Type, with ISO-8859-1 as the
	 * fallback. It returns "" for a null entity, a missing stream, a length above
	 * Integer.MAX_VALUE or an unsupported charset.
	 */
	public String _getResponseBody(final HttpEntity entity)
	{
		if (entity == null)
		{
			return "";
		}
		InputStream instream = null;
		try 
		{
			instream = entity.getContent();
			// Content-Length is -1 when the server sends none, so the expected size is then -1.
			totalToDownloadSize = (int)entity.getContentLength();
		} 
		catch (IllegalStateException e1) 
		{
			e1.printStackTrace();
		}
		catch (IOException e1) 
		{
			e1.printStackTrace();
		}
		if(instream == null)
			return "";
		
		if(entity.getContentLength() > Integer.MAX_VALUE)	
		{
			return "";
		}
		String charset = getContentCharSet(entity);
		if(charset == null)
			charset = "ISO-8859-1";

		Reader reader = null;
		try 
		{
			reader = new InputStreamReader(instream, charset);
		} 
		catch (UnsupportedEncodingException e1) 
		{
			e1.printStackTrace();
		}
	
		if(reader == null)
		{
			try 
			{
				instream.close();
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
			return "";
		}
		
		totalDownloadedSize = 0;
		
		final StringBuilder buffer = new StringBuilder();
		try 
		{
			final char[] tmp = new char[1024];
			int l;
			try 
			{
				while((l = reader.read(tmp)) != -1) 
				{
					// Counts decoded characters rather than bytes, so for multi-byte charsets it
					// differs from the byte count.
					totalDownloadedSize += l;
					buffer.append(tmp, 0, l);
				}
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				// A page cut off by a broken connection is not returned as if it were whole.
				buffer.setLength(0);
			}
		} finally 
		{
			try 
			{
				reader.close();
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		return buffer.toString();
	}

	/**
	 * Returns the charset parameter of the first Content-Type element: "text/html; charset=UTF-8"
	 * gives "UTF-8", and a header without the parameter gives null.
	 */
	public static String getContentCharSet(final HttpEntity entity)
	{
		if (entity == null)
		{
			return null;
		}
		String charset = null;
		if (entity.getContentType() != null)
		{
	        HeaderElement values[] = entity.getContentType().getElements();
	        if (values.length > 0) 
	        {
	            NameValuePair param = values[0].getParameterByName("charset");
	            if (param != null) 
	            {
	                charset = param.getValue();
	            }
	        }
		}

		return charset;
	}
	
	
	Timer timerTimeout = null;
	/**
	 * Runs on the Timer's own thread, so the abort happens concurrently with the thread blocked in
	 * execute or read.
	 */
	TimerTask timeoutTask = new TimerTask() {
        @Override
        public void run() {
        	abortRequest(StopReason.TIME_OUT);
        } 
    };
	Timer timerTimeleft = null;
	TimerTask timeleftTask = new TimerTask() {
        @Override
        public void run() {
        } 
    };
	
	/**
	 * stopReason is set before abort so that the transfer thread, once the abort unwinds it, sees
	 * why it stopped.
	 */
	void abortRequest(int reason) {
    	stopReason = reason;
    	if(currentRequest != null)
    		currentRequest.abort();
	}

	void closeOutputFile() {
	}
	
	void deleteOutputFile() {
	}
	
	/**
	 * Runs one request and returns its body. It returns "" without sending anything if a request
	 * is already in flight. syncFlag makes jumpToURL keep the body in data instead of writing a
	 * file, and jumpToURL's error code is dropped.
	 */
	String syncRequest(int method, URL url, String postParams, boolean i_sync)
	{
		String response = "";
		boolean isRunning = isDownloading();
		
		if(!isRunning)
		{
			initData();
	    
			syncFlag = true;      
			httpMethod = method;
			parameters = postParams;
			oriURL = url;
			
			jumpToURL(url);
			
			response = data;
		}
		
		return response;
	}
	
	/**
	 * Executes one request to urlLink and consumes the reply. It returns 0 or an Error code, and
	 * it counts the request in autoJumps unless the user cancelled.
	 */
	int jumpToURL(URL urlLink)
	{
		int nRet = 0;
		
		startTimeLeftTimer();

	    if(autoJump && autoJumps > maxAutoJumps) {
	        abortRequest(StopReason.MAX_AUTO_JUMPS_REACHED);
	        mLastError = "Max jump reached";
	        // The literal 23 has the same value as Error.ALREADY_DOWNLOADING, so callers see it as
	        // that code.
	        nRet = 23;
	    }
	    if(nRet == 0){

	    	// a URL without host is taken relative to the original host
	    	if(urlLink.getHost().length() == 0)
	    	{
	    		String strTmpUrl = urlLink.toString();
	    		if(strTmpUrl.length() > 0 && strTmpUrl.charAt(0) != '/')
	    			strTmpUrl = "/" +  strTmpUrl;
				try 
				{
					urlLink = new URL("http://" + oriURL.getHost() + strTmpUrl);
				} 
				catch (MalformedURLException e) 
				{
					e.printStackTrace();
					mLastError = e.toString();
					return Error.INVALID_URL;
				}
	    	}

	        clearCurrentReply();


	        if(!cookiesEnabled) clearCookies();

	        HttpRequestBase request = null;
	        try
	        {
	        	switch(httpMethod)
	        	{
	        		case HttpMethod.httpGet:
	        		{
	        			request = new HttpGet(urlLink.toString());
	        			break;
	        		}
	        		case HttpMethod.httpPost:
	        		{
	        			request = new HttpPost(urlLink.toString());
	        			break;
	        		}
	        		case HttpMethod.httpHead:
	        		{
	        			request = new HttpHead(urlLink.toString());
	        			break;
	        		}
	        		case HttpMethod.httpDeleteResource:
	        		{
	        			request = new HttpDelete(urlLink.toString());
	        			break;
	        		}
	        		default:
	        			break;
	        	}
	        }
	        catch(IllegalArgumentException e)
	        {
	        	e.printStackTrace();
	        	mLastError = e.toString();
	        	return Error.INVALID_URL;
	        }
	        
	        // host not parsed by URI: replace it with the resolved IP address
	        if(request.getURI().getHost() == null)
	        {
	            String hostName = urlLink.getHost();
	
	            InetAddress inet = null;
	            
	            try
	            {
	            	inet = InetAddress.getByName(hostName);
	            }
	            catch(UnknownHostException e)
	            {
	            	e.printStackTrace();
	            }
	
	            String resolvedIP = (inet != null) ? inet.getHostAddress() : null;
	            if(resolvedIP != null)
	            {
	            	try 
	    			{
	    				// The port and query come from urlLink, whose port is -1 when none was
	    				// given; the scheme, path and fragment come from the request URI.
	    				URI newUrl = URIUtils.createURI(request.getURI().getScheme(), resolvedIP, urlLink.getPort(), request.getURI().getRawPath(), urlLink.getQuery(), request.getURI().getRawFragment());
	    				request.setURI(newUrl);
	    			} 
	    			catch (URISyntaxException e) 
	    			{
	    				e.printStackTrace();
	    			}
	            }
	        }
	
	
	        if(this.userAgent != null && this.userAgent.length() > 0)
	        	request.setHeader("User-Agent", this.userAgent);
	        else 
	        	if(HTTP_GLOBAL_USER_AGENT.length() > 0)
	        	request.setHeader("User-Agent", HTTP_GLOBAL_USER_AGENT);
	        request.setHeader("Connection", "Keep-Alive");
	        
	        request.setHeader("Accept-Ranges", "bytes");
	                    
	        if (customHeaders != null)
	        {
	        	for(int nIndex = 0 ; nIndex < customHeaders.length; nIndex++)
	        	{
	        		// Each entry is "key|value": "X-Key|abc" sets header X-Key to abc.
	        		String  key = MyUtils.getToken(customHeaders[nIndex], "|", 0);
	        		String value = MyUtils.getToken(customHeaders[nIndex], "|", 1); 
	        		request.setHeader(key, value);
	        	}
	        }
	        
	        // Sent only for file downloads that resume, including a new file, which sends
	        // "bytes=0-".
	        if(resuming)
	        {
	        	String range = String.format("bytes=%d-", downloadRangeStart);
	        	request.setHeader("Range", range);
	        }
	        
	        HttpParams params = new BasicHttpParams();
	        HttpConnectionParams.setConnectionTimeout(params, HTTP_CONNECTION_TIMEOUT);
	        HttpConnectionParams.setSoTimeout(params, HTTP_SOCKET_TIMEOUT);
	        HttpConnectionParams.setStaleCheckingEnabled(params, true);	
	        HttpConnectionParams.setLinger(params, 0);	   
	        // Reuses the millisecond value as the wait for a pooled connection, for example 30000
	        // ms with the defaults.
	        ConnManagerParams.setTimeout(params, this.timeOutSeconds); 
	        
	        DefaultRedirectHandler rdHandler = new CustomRedirectHandler();
	        httpClient.setParams(params);
	        httpClient.setRedirectHandler(rdHandler);
	        try
	        {
	        	// Expired pooled connections are dropped before the client reuses its pool.
	        	httpClient.getConnectionManager().closeExpiredConnections();
		        currentRequest = request;
		        currentReply = httpClient.execute((HttpUriRequest) request);
		        if(syncFlag){
		        	data = getResponseBody(currentReply);
		        }
		        else{
		            nRet = write2File(currentReply);
		        }
	        }
	        catch(ClientProtocolException e)
	        {
	        	e.printStackTrace();
	        	request.abort();
	        	mLastError = e.toString();
	        	return Error.UNKNOW_NETWEORK_ERROR;
	        }
	        catch(IOException e)
	        {
	        	request.abort();
	        	if(mContext != null)
	        	{
	        	}
	        	mLastError = e.toString();
	        	return Error.UNKNOW_NETWEORK_ERROR;
	        }
	        catch(IllegalArgumentException e)
	        {
	        	request.abort();
	        	if(mContext != null)
	        	{
	        	}
	        	mLastError = e.toString();
	        	return Error.UNKNOW_NETWEORK_ERROR;
	        }
	        catch(IllegalStateException e)
	        {
	        	request.abort();
	        	mLastError = e.toString();
	        	return Error.UNKNOW_NETWEORK_ERROR;
	        }
	        catch(OutOfMemoryError e)
	        {
	        	request.abort();
	        	mLastError = e.toString();
	        	return Error.UNKNOW_NETWEORK_ERROR;       	
	        }

	        // Checked after the body has been consumed; a cancel aborts the read, and this result
	        // replaces whatever write2File returned.
	        if(stopReason == StopReason.USER_CANCELLED)
	        {
	        	if(mOutputFileName != null)
	        	{
	        	}
	        	mLastError = "User cancelled";
	        	nRet = Error.USER_CANCELLED;
	        	clearCurrentReply();
	        }
	        else 
	        {
	        	// Any later request in this transfer goes out as GET.
	        	if (httpMethod == HttpMethod.httpPost)
	        		httpMethod = HttpMethod.httpGet;
	                      
	        	clearCurrentReply();
	                
	        	autoJumps = autoJumps + 1;
	        }
		}
		return nRet;
	}
	
	void finished() {
	}
	
	void readyRead() {
	}
	
	void downloadProgress(int bytesReceived, int bytesTotal) {
	}
	
	void metaDataChanged() {
	}
	
	void restartDownloadSignal() {
	}
	
	/**
	 * Copies the response body into mOutputStream and returns an Error code. It rejects statuses
	 * of 400 and above, records 206 as resume support, and restarts the file when a resume got a
	 * full reply. In convert mode it returns right after opening the stream and leaves the reading
	 * to readHttpData.
	 */
	public int write2File(HttpResponse response)
	{
		int nRet = Error.NO_HTTP_ERROR;
		
		if(!mConvertFormat && mOutputStream == null)
		{
			nRet = Error.CONTENT_NOT_FOUND;
			return nRet;
		}
		// An error status carries an error page, not the content, so nothing is written.
		if(response.getStatusLine() != null && response.getStatusLine().getStatusCode() >= 400)
		{
			currentRequest.abort();
			mLastError = response.getStatusLine().toString();
			return Error.CONTENT_NOT_FOUND;
		}
		if(response.getStatusLine() != null && response.getStatusLine().getStatusCode() == 206)
		{
			mIsResumingSupport = true;
		}
		else if(!mConvertFormat && downloadRangeStart > 0)
		{
			// The Range header was ignored and the whole file follows, so the file starts over.
			try 
			{
				mOutputStream.close();
				// Opening without the append flag truncates the file: 5000 bytes on disk and a 200
				// reply leave an empty file and a range start of 0.
				mOutputStream = new FileOutputStream(mOutputFileName);
			} catch (IOException e) 
			{
				mLastError = e.toString();
				return Error.UNABLE_APPEND_FILE;
			}
			downloadRangeStart = 0;
		}
		InputStream inputStream = null;
		try 
		{
			if(isGZipStream(response))
				inputStream = new GZIPInputStream(response.getEntity().getContent());
			else
				inputStream = response.getEntity().getContent();
			totalToDownloadSize = (int)response.getEntity().getContentLength();
		} 
		catch (IllegalStateException e1) 
		{
			e1.printStackTrace();
			mLastError = e1.toString();
		}
		catch (IOException e1) 
		{
			e1.printStackTrace();
			mLastError = e1.toString();
		}
		if(inputStream == null)
		{
			nRet = Error.CONTENT_NOT_FOUND;
			
			if(mContext != null)
			{
			}
			return nRet;
		}
		
		totalDownloadedSize = downloadRangeStart;
		// 5000 bytes on disk plus a 206 with Content-Length 3000 give a total of 8000, with the
		// downloaded count starting at 5000.
		totalToDownloadSize += totalDownloadedSize;

		prevTotalDownloadedSize = 0;
		mLastReportTime = System.currentTimeMillis();
		
		if(mConvertFormat)
		{
			// readHttpData reads the stream from here and closes it at its end.
			mActiveInputStream = inputStream;
			
			if(mContext != null)
			{
			}
			return nRet;
		}
		try 
		{			
			byte[] buffer = new byte[1024];
			int nRead = 0;
			
			try 
			{
				while((nRead = inputStream.read(buffer)) != -1)
				{
					mOutputStream.write(buffer, 0, nRead);
					totalDownloadedSize += nRead;
					
					reportDownloadProgress();
				}
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				mLastError = e.toString();
				nRet = Error.UNKNOW_NETWEORK_ERROR;
			}
		} 
		finally 
		{
			try 
			{
				inputStream.close();
			} catch (IOException e) 
			{
				e.printStackTrace();
				mLastError = e.toString();
				nRet = Error.UNKNOW_NETWEORK_ERROR;
			}
		}
		try 
		{
			mOutputStream.flush();
			mOutputStream.close();
			
			// A cancel is turned into USER_CANCELLED here only when a context is set, progress
			// reporting is on and no error was recorded.
			if(mContext != null)
			{
				if(mReportProgress)
				{
					if(nRet == Error.NO_HTTP_ERROR)
					{
						if(stopReason == StopReason.USER_CANCELLED)
						{
							nRet = Error.USER_CANCELLED;
						}				
					}
				}
			}
				
			// give the downloaded file its final extension
			if(mFormatExt != null && mFormatExt.length() > 0)
			{
				File fileDownloaded = new File(mOutputFileName);
				File fileFinal = new File(mOutputFileName + mFormatExt);
				if(!(mOutputFileName + mFormatExt).equals(mOutputFileName))
				{
					fileFinal.delete();
					fileDownloaded.renameTo(fileFinal);
				}
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			mLastError = e.toString();
			nRet = Error.UNABLE_CREATE_FILE;
		}

		// The count includes the bytes already on disk, so a resumed file that had content never
		// takes this branch even if nothing new arrived.
		if(totalDownloadedSize == 0)
		{
			if(mLastError == null || mLastError.length() == 0)
				mLastError = "No content downloaded";
			
			nRet = Error.CONTENT_NOT_FOUND;
		}
		return nRet;
	}
	
	/**
	 * Samples speed at most once per second, and only when mReportProgress is set. 250000 bytes in
	 * 1250 ms give 250000 * 1000 / 1250 = 200000 bytes per second.
	 */
	private void reportDownloadProgress()
	{
		if(mReportProgress && System.currentTimeMillis() - mLastReportTime >= 1000)
		{
			// bytes per second since the last report
			float bytesPerSecond = (this.totalDownloadedSize - prevTotalDownloadedSize) * 1000.0f / (System.currentTimeMillis() - mLastReportTime);
			downloadSpeed = (int) bytesPerSecond;
			mLastReportTime = System.currentTimeMillis();
			prevTotalDownloadedSize = totalDownloadedSize;
			
			if(mContext != null)
			{
				MyUtils.toMd5(oriURL.toString());
			}
		}
	}

	/**
	 * Fills buf with up to maxReadSize bytes from the stream handed over by write2File, reading
	 * until full, end of stream or error; buf must hold maxReadSize bytes. It returns the count,
	 * -1 once the stream is exhausted (closing and clearing it), or 0 when no stream is active.
	 * With 1000 bytes left and maxReadSize 4096, the first call returns 1000 and the next returns
	 * -1.
	 */
	public int readHttpData(byte[] buf, int maxReadSize)
	{
		if(mActiveInputStream != null)
		{
			int nTotal = 0;
			int nRead = -1; 
			while(nTotal < maxReadSize)
			{
				try 
				{
					nRead = mActiveInputStream.read(buf, nTotal, maxReadSize - nTotal);
				} catch (IOException e) 
				{
					e.printStackTrace();
					break;
				}
				if(nRead == -1)
					break;
				nTotal += nRead;
				totalDownloadedSize += nRead;
				reportDownloadProgress();
			}
			// A read error before any byte arrived leaves nRead at -1, so it is treated as the end
			// of the stream.
			if(nTotal == 0 && nRead == -1)
			{
				try 
				{
					mActiveInputStream.close();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}
				mActiveInputStream = null;
				return -1;
			}
			return nTotal;
		}
		return 0;
	}
	
	private String mConvertVideoId; 
	
	private String mFormatExt;
	
	/**
	 * Chosen by setConvertFormat; it decides in download and write2File whether a file is written
	 * or the stream is handed to readHttpData.
	 */
	private boolean mConvertFormat = false;
	/**
	 * Turns on speed sampling in reportDownloadProgress and is one of the conditions for turning a
	 * cancel into USER_CANCELLED in write2File.
	 */
	private boolean mReportProgress = false;
	private InputStream mActiveInputStream = null;
}
