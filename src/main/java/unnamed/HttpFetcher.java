/*
 * Runs one HTTP request on its own thread and reports progress and outcome to a TaskListener
 * through numeric status codes. The constructor starts the thread. run opens a direct or proxied
 * connection depending on the "net" preference and applies headers, cookies and any POST body
 * through setRequestHeaders. It then branches on the response code: 200/206 bodies go through
 * readBody, and 301/302 rewrite request.url and loop. Each attempt ends in a finally block that
 * closes streams and maps the state field to retry, follow or stop. JSESSIONID cookies live in a
 * static per-host table shared by every fetcher.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

import com.core.App;
import com.core.GameCanvas;
import com.core.Preferences;

public final class HttpFetcher implements Runnable {

	// 连接
	private HttpConnection connection = null;
	// 构造函数时制定的监听
	private TaskListener listener;
	// 代表这个下载任务
	private Request request;
	// 发送到服务器的信息
	private OutputStream outputStream = null;
	// 从服务器收到的信息
	private InputStream inputStream = null;
	// 是否已经收到反馈
	private boolean responded;
	// 连接状态
	private int state = 3;
	// 记录发送和接收的数据包
	private static long totalSent = 0L;
	private static long totalReceived = 0L;
	/**
	 * Public counters shared by all instances; sentBytes grows as soon as a POST body is written,
	 * before any response.
	 */
	public static int receivedBytes = 0;
	public static int sentBytes = 0;
	/**
	 * Size of the body posted in this attempt, kept so run can add it to totalSent only on
	 * success.
	 */
	private int lastPostLength = 0;

	/** 构造函数,同时开始连接 */
	public HttpFetcher(Request request,
			TaskListener listener) {
		this.listener = listener;
		this.request = request;
		// Both fields are assigned before the thread starts, because run may begin before the
		// constructor returns.
		new Thread(this).start();
		
	}

	/** cookies键值对 **/
	private static Hashtable cookies = new Hashtable();

	/**
	 * 清空cookies
	 */
	public static void clearCookies() {
		// Drops the stored session cookies for every host at once.
		cookies.clear();
	}

	/**
	 * 从输入流中读取所有的数据
	 */
	private byte[] readBody(InputStream inputStream, long l, HttpConnection httpConnection) throws IOException {
		// Reads the stream in 128-byte chunks into memory and returns null if the request is
		// cancelled mid-read; l is the content length passed through to the listener unchanged.
		int totalReadLength = 0;
		int readLength = 0;
		byte buffer[] = new byte[128];
		byte result[];
		if (inputStream == null)
			throw new IOException();
		ByteArrayOutputStream byArrayOut = new ByteArrayOutputStream(1024); // 初始化输出到内存上
		int readLengthThisTime;
		while ((readLengthThisTime = inputStream.read(buffer)) != -1) {     // 从网络读取数据
			if (request.isCancelled())
				return null;
			totalReadLength += readLengthThisTime;
			readLength += readLengthThisTime;
			// Progress fires once more than 1024 bytes have accumulated since the last report,
			// e.g. nine 128-byte reads give 1152, a callback with the running total, then a reset
			// to 0.
			if (listener != null && readLength > 1024) {
				readLength = 0;
				listener.onReadProgress((int)l, totalReadLength);
			}
			byArrayOut.write(buffer, 0, readLengthThisTime);
		}
		byte result1[] = null;
		byte resultz[] = byArrayOut.toByteArray();
		// Counts the bytes as received on the wire, before any gzip decoding.
		totalReceived += resultz.length;
		receivedBytes += resultz.length;
		// If decoding throws, result1 stays null, so the caller sees null just as for a cancelled
		// read.
		if (httpConnection.getHeaderField("Content-Encoding") != null
				&& httpConnection.getHeaderField("Content-Encoding").indexOf("gzip") >= 0 ) {
			try {
				result1 = GzipInflater.gunzip(resultz);
			} catch (Exception e) {
				e.printStackTrace();
			}
			result = result1;
		} else {
			result = resultz;
		}
		return result;
	}

	/**
	 * 获取cookies
	 */
	private void storeCookies(HttpConnection connection,
			String baseUrl) {
		// Also records the response Content-Type into the request before scanning cookies.
		try {
			request.contentType = connection
					.getHeaderField("Content-Type");
		} catch (IOException e) {
			DebugLog.log("IO-->" + e.getMessage());
			e.printStackTrace();
		}
		int i = 0;
		try {
			// Header keys are walked by index until getHeaderFieldKey returns null.
			for (; connection.getHeaderFieldKey(i) != null; i++) {
				String fieldKey;
				if ((fieldKey = connection.getHeaderFieldKey(i))
						.toLowerCase().indexOf("set-cookie") >= 0) {
					String fieldValue;
					String parts[] = UrlUtil.split(
							fieldValue = connection.getHeaderField(i),
							';');
					// Only the first ';'-separated segment is parsed for name and value;
					// attributes such as path or expiry are ignored.
					String name = UrlUtil.cookieName(parts[0]);
					String value = UrlUtil.cookieValue(parts[0]);

					// Only JSESSIONID is kept, stored as "JSESSIONID=value;" and replacing any
					// earlier value for the same host.
					if ("JSESSIONID".equals(name)) {
						cookies.put(UrlUtil.hostOf(baseUrl), 
								String.valueOf(name) + "=" + value + ";");
					}
				}
			}
		} catch (IOException ioexception) {
			DebugLog.logWarning("读取Cookies异常", ioexception);
		} catch (IllegalArgumentException illegalargumentexception) {
			DebugLog.logWarning("错误的主机参数", illegalargumentexception);
		}
	}

	/**
	 * 设置额外的http头
	 */
	private void setRequestHeaders(HttpConnection connection, String baseUrl) throws IOException {
		connection.setRequestProperty("Http-version", "HTTP/1.1");
		connection.setRequestProperty("Accept-Encoding", "gzip");
		if (request.referer != null
				&& request.referer.length() > 0) {
			int pos;
			String referer;
			if ((pos = (referer = request.referer)
					.indexOf('/', 7)) == -1)
				connection.setRequestProperty("Referer", referer);
			else
				connection.setRequestProperty("Referer", referer
						.substring(0, pos));
		}
		String value;
		String key;
		if (request.headers != null
				&& request.headers.size() != 0) {
			// Caller-supplied headers are copied as given; entries whose value is null are
			// skipped.
			for (Enumeration enumeration = request.headers
					.keys(); enumeration.hasMoreElements();)
				if ((value = (String) request.headers
						.get(key = (String) enumeration
								.nextElement())) != null)
					connection.setRequestProperty(key, value);
		}
		// The stored session cookie is looked up by the host of the original request URL.
		key = UrlUtil.hostOf(baseUrl);
		if (cookies.get(key) != null)
			connection.setRequestProperty("cookie",
					(String) cookies.get(key));
		connection.setRequestProperty("Connection",
				"close");
		// A cancelled request returns before the method is set or any body is written.
		if (request.isCancelled())
			return;
		// 发送数据
		if (!request.headOnly) {
			if (request.postData != null
					&& request.postData.length > 0) {
				if (listener != null) {
					TaskListener task = listener;
					Request sefDownload = request;
					String postDataString = null;
					if (sefDownload.postData != null) {
						postDataString = new String(sefDownload.postData);
					}
					task.onStatus(4, request);
				}
				lastPostLength = request.postData.length;
				sentBytes += request.postData.length;
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type",
						"application/bin-upload");
				connection.setRequestProperty("Content-Length",
						(new StringBuffer()).append(
								request.postData.length).toString());
				// The output stream is left open here and closed in run's finally block.
				outputStream = ((OutputConnection) connection)
						.openOutputStream();
				outputStream.write(request.postData);
			} else {
				connection.setRequestMethod("GET");
			}
		} else {
			connection.setRequestMethod("HEAD");
			return;
		}
	}

	/**
	 * 执行请求
	 */
	public final void run() {
		try {
			// Non-http URLs return at once with no listener callback at all.
			if (!request.url.startsWith("http://")) {
				return;
			}

			// A request cancelled before sending also returns before the loop, so no status is
			// reported.
			if (request.isCancelled()) {
				//重置下请求的body
				request.body = null;
				//请求取消
				state = 5;
				return;
			}
			// 发送开始请求
			if (listener != null)
				listener.onStatus(0, request);
			state = 1;
			// Counts every attempt, whether a retry or a redirect; once it reaches
			// request.maxRedirects the request fails.
			int repeat = 0;
			IdleTimer timeOutTimer = null;
			do {
				try {
					//尝试发送请求
					if (repeat < request.maxRedirects) {
						String	url = request.url;
						//开始连接
						DebugLog.log("Http请求链接:" + request.url); 
						// With "cmnet" the URL is opened directly; otherwise it goes to the proxy
						// form of the URL and the real host travels in X-Online-Host.
						if(Preferences.getInstance().get("net").equals("cmnet")){
							DebugLog.log("cmnet");
							 connection = (HttpConnection) Connector.open(
			                         url, Connector.READ_WRITE, true);
						}else{
							DebugLog.log("cmwap");
							   connection = (HttpConnection)Connector.open(UrlUtil.toProxyUrl(url), Connector.READ_WRITE, true);
			                   connection.setRequestProperty("X-Online-Host", UrlUtil.hostOf(url));
						}
						if (listener != null)
							listener.onStatus(7, request);
						//超时控制计时器
						if (timeOutTimer == null) {
							// The finally block nulls the timer, so each attempt gets a fresh
							// 60-second timer.
							timeOutTimer = new IdleTimer(this, 60000);
							timeOutTimer.start();
						}
						//设置http连接的请求属性(cookie 请求方式 请求正文长度)
						setRequestHeaders(connection, request.url);
						DebugLog.log(connection.getRequestMethod());
						// getResponseCode sends the request; responded is set only afterwards, and
						// isResponded exposes it.
						request.responseCode = connection.getResponseCode();
						responded = true;
						DebugLog.log("Http返回码" + request.responseCode);
						if (request.responseCode == 200 || request.responseCode == 206) {
							// 返回正常
							totalSent += lastPostLength;
							((ContentConnection) connection).getLength();
																								// 得到内容长度
							storeCookies(connection, request.url);
							if (listener != null) {
								// 接受数据
								if (listener.classifyResponse(request) == 0) {
									try {
										inputStream = ((InputConnection) connection)
												.openInputStream();
										//读取请求返回到的内容
									request.body = readBody(inputStream, ((ContentConnection)connection).getLength(), connection);
									state = 0;
									} catch (Exception e) {
										DebugLog.logWarning("IO Error"
												+ e.getMessage(), e);
										state = 4;
									}
								}
								// 访问第三方平台
								else if (listener.classifyResponse(request) == 1) {
									App.getMidlet()
											.platformRequest(request.url);
									state = 3;
								}
								else if (listener.classifyResponse(request) == -1) {
									Preferences.getInstance().put("isPress",
											"true");
									GameCanvas canvas = GameCanvas.getInstance();
									canvas.show(new PageAction(canvas,
											canvas.getCurrentScreen()));
									state = 3;
								}
							} else {
								state = 3;
							}
						} else if (request.responseCode == 301 || request.responseCode == 302) {
							storeCookies(connection, request.url);
							String reditectUrl = connection
									.getHeaderField("Location");
							DebugLog.log("跳转地址="	+ reditectUrl);
							// An empty or absent Location reports failure instead of following.
							if (reditectUrl == null || reditectUrl.length() == 0) {
								if (listener != null) {
									listener.onFailed(request, null);
									state = 3;
								}
							} else {
								// Relative locations are resolved against the current URL and
								// normalized; state 2 makes the loop reconnect to the new address.
								if (!UrlUtil
										.isAbsolute(reditectUrl))
									reditectUrl = UrlUtil.resolve(
											request.url, reditectUrl);
								String newURL = UrlUtil
										.normalize(reditectUrl);
								request.url = newURL;
								state = 2;
							}
						} else {
							// Any other response code reports failure and ends the loop.
							if (listener != null) {
								String message = String
										.valueOf(request.responseCode);
								listener.onFailed(request, null);
								state = 3;
							}
						}
					} else {
						listener.onFailed(request, null);
						state = 3;
						return;
					}
				} catch (ConnectionNotFoundException e) {
					if (listener != null) {
						state = 6;
					}
					try {
						if (outputStream != null) {
							outputStream = null;
						}
					} catch (Exception error) {
					}
					DebugLog.logWarning("Conn Not Found", e);
				} catch (IOException e) {
					String message = "无法连接至"
							+ request.url
							+ ",网络设置是否正确?";
					state = 1;
					DebugLog.logWarning("IO Error 2  "
							+ e.getMessage(), e);
				} catch (SecurityException e) {
					listener.onFailed(request, e);
					state = 8;
				} catch (NullPointerException e) {
					// The state is left unchanged here, so the finally block acts on whatever the
					// attempt had reached.
					connection = null;
					if (timeOutTimer != null) {
						timeOutTimer.running = false;
						timeOutTimer = null;
					}
					DebugLog.log("TimeOut Null Exception");
				} catch (Exception e) {
					if (listener != null) {
						listener.onFailed(request, e);
						state = 3;
						// 失败消息
					} else {
						DebugLog.logWarning("", e);
						state = 6;
					}
					DebugLog.logWarning("Unkown error", e);
				} finally {
					// Cleanup runs after every attempt, before the state dispatch below, so each
					// retry or redirect opens fresh streams and a new connection.
					if (timeOutTimer != null) {
						timeOutTimer.running = false;
						timeOutTimer = null;
					}
					// 关闭流
					try {
						if (inputStream != null)
							inputStream.close();
					} catch (Exception ignored) {
					}
					try {
						if (outputStream != null)
							outputStream.close();
					} catch (Exception ignored) {
					}
					try {
						if (connection != null)
							connection.close();
					} catch (Exception ignored) {
					}

					inputStream = null;
					outputStream = null;
					connection = null;
					if (state == 3) {
						if (listener != null)
							listener.onStatus(6, request);
						break;
					}
					if (state == 4) {
						if (listener != null) {
							listener.onFailed(request, null);
						}
						break;
					}
					if (state == 1) {
						repeat++;
						if (listener != null)
							listener.onStatus(2, request);
						continue;
					}
					// The body is already in request.body when onResponse is called.
					if (state == 0) {
						//显示读取内容中
						if (listener != null)
							listener.onStatus(3, request);
						if (listener != null)
							listener.onResponse(request);
						break;
					}
					if (state == 5) {
						if (listener != null)
							listener.onStatus(6, request);
					}
					// Redirects report status 1 and loop with the rewritten request.url.
					if (state == 2) {
						repeat++;
						if (listener != null)
							listener.onStatus(1, request);
						continue;
					}
					if (state == 6) {
						repeat++;
						if (listener != null)
							listener.onStatus(2, request);
						continue;
					}
					if (state == 7) {
						if (listener != null)
							listener.onStatus(6, request);
						break;
					}
					if (state == 8 && listener != null) {
						listener.onStatus(9, request);
						break;
					}
				}
			} while (true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得请求
	 */
	public final Request getRequest() {
		return request;
	}

	/**
	 * 去掉Listen
	 */
	public final void detachListener(
			TaskListener task) {
		// The argument is ignored; callbacks guarded by a null check are skipped from then on.
		listener = null;
	}

	/**
	 * Static accessors give same-package code read access to private fetcher fields.
	 */
	static boolean isResponded(HttpFetcher f) {
		return f.responded;
	}

	/**
	 * Replaces the fetcher's connection field with c.
	 */
	static void clearConnection(HttpFetcher f, HttpConnection c) {
		f.connection = c;
	}

	static TaskListener listenerOf(HttpFetcher f) {
		return f.listener;
	}

	static Request requestOf(HttpFetcher f) {
		return f.request;
	}
}
