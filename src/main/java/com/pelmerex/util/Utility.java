package com.pelmerex.util;

import com.pelmerex.GeoQSDK;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

import soa.api.common.Extra;

/**
 * The Class Utility.
 */
public class Utility {

	/** The instance. */
	private static Utility instance = new Utility();

	/**
	 * Instantiates a new utility.
	 */
	private Utility() {
	}

	/**
	 * Gets the single instance of Utility.
	 * 
	 * @return single instance of Utility
	 */
	public static Utility getInstance() {
		// The single instance is created when the class loads, so every caller shares it.
		return instance;
	}

	/**
	 * Retrieve get stream.
	 * 
	 * @param strUrl
	 *            the str url
	 * @param p_strToken
	 *            the p_str token
	 * @param p_doAsync
	 *            the p_do async
	 * @param p_strScheduleDateTime
	 *            the p_str schedule date time
	 * @param p_strTimezone
	 *            the p_str timezone
	 * @param p_strExtraParams
	 *            the p_str extra params
	 * @param p_lParams
	 *            the p_l params
	 * @return the input stream
	 */
	public InputStream retrieveGetStream(String strUrl, String p_strToken, boolean p_doAsync, String p_strScheduleDateTime, String p_strTimezone, String p_strExtraParams, List<Extra> p_lParams) {
		// Sends a GET request with the parameters in the query string and returns the response
		// body as an in-memory stream, or null on failure.
		InputStream res = null;
		HttpURLConnection urlConnection = null;
		InputStream is = null;
		try {
			// A '?' is always appended, so strUrl must not already carry a query string.
			// Parameters are sent only when the list is non-empty.
			if (p_lParams != null && p_lParams.size() > 0) {
				// Construct the data that will be sent to the server.
				strUrl += "?";
				StringBuilder postData = new StringBuilder();
				for (Extra extraParam : p_lParams) {
					// Pairs are joined with '&', with none before the first pair.
					if (postData.length() != 0) {
						postData.append('&');
					}
					// Names and values are form-encoded. For example, name "a b" with value 1.5
					// becomes "a+b=1.5", and two parameters give "?lat=1.5&lon=2".
					postData.append(URLEncoder.encode(extraParam.getName(), "UTF-8"));
					postData.append('=');
					// String.valueOf turns a null value into the text "null" instead of failing.
					postData.append(URLEncoder.encode(String.valueOf(extraParam.getValue()), "UTF-8"));
				}
				strUrl += postData;
			}
			URL ourl = new URL(strUrl);
			urlConnection = (HttpURLConnection) ourl.openConnection();
			// A timeout of -1 means none is configured. The connection then keeps its own default
			// timeouts.
			if (GeoQSDK.getInstance().getTimeout() != -1) {
				urlConnection.setReadTimeout(GeoQSDK.getInstance().getTimeout());
				urlConnection.setConnectTimeout(GeoQSDK.getInstance().getTimeout());
			}
			// Each header is added only when its value is non-null and non-empty. The async header
			// is sent only as "true".
			if (p_strToken != null && p_strToken.length() > 0) {
				urlConnection.addRequestProperty("token", p_strToken);
			}
			if (p_doAsync) {
				urlConnection.addRequestProperty("async", "true");
			}
			if (p_strScheduleDateTime != null && p_strScheduleDateTime.length() > 0) {
				urlConnection.addRequestProperty("scheduled", p_strScheduleDateTime);
			}
			if (p_strTimezone != null && p_strTimezone.length() > 0) {
				urlConnection.addRequestProperty("timezone", p_strTimezone);
			}
			if (p_strExtraParams != null && p_strExtraParams.length() > 0) {
				urlConnection.addRequestProperty("extra", p_strExtraParams);
			}
			try {
				is = new BufferedInputStream(urlConnection.getInputStream());
				// The body is copied into memory so the returned stream stays readable after the
				// connection is disconnected in the finally block.
				res = new ByteArrayInputStream(readFullyAsBytes(is));
			} finally {
				if (is != null) {
					is.close();
				}
			}

		} catch (Exception ex) {
		} finally {
			// disconnect runs on every path, including after a failure.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		// Every caught failure leaves res null, so callers get null rather than an exception.
		// HttpURLConnection.getInputStream throws on error status codes, so those return null too.
		return res;
	}

	/**
	 * Retrieve get string.
	 * 
	 * @param strUrl
	 *            the str url
	 * @param p_strToken
	 *            the p_str token
	 * @param p_doAsync
	 *            the p_do async
	 * @param p_strScheduleDateTime
	 *            the p_str schedule date time
	 * @param p_strTimezone
	 *            the p_str timezone
	 * @param p_strExtraParams
	 *            the p_str extra params
	 * @param p_l
	 *            the p_l
	 * @return the string
	 */
	public String retrieveGetString(String strUrl, String p_strToken, boolean p_doAsync, String p_strScheduleDateTime, String p_strTimezone, String p_strExtraParams, List<Extra> p_l) {
		// Sends a GET request like retrieveGetStream, but returns the body decoded as UTF-8, or
		// null on failure.
		HttpURLConnection urlConnection = null;
		String res = null;
		InputStream is = null;
		try {
			if (p_l != null && p_l.size() > 0) {
				// Construct the data that will be sent to the server.
				strUrl += "?";
				StringBuilder postData = new StringBuilder();
				for (Extra extraParam : p_l) {
					if (postData.length() != 0) {
						postData.append('&');
					}
					postData.append(URLEncoder.encode(extraParam.getName(), "UTF-8"));
					postData.append('=');
					postData.append(URLEncoder.encode(String.valueOf(extraParam.getValue()), "UTF-8"));
				}
				strUrl += postData;
			}
			URL ourl = new URL(strUrl);
			urlConnection = (HttpURLConnection) ourl.openConnection();
			if (GeoQSDK.getInstance().getTimeout() != -1) {
				urlConnection.setReadTimeout(GeoQSDK.getInstance().getTimeout());
				urlConnection.setConnectTimeout(GeoQSDK.getInstance().getTimeout());
			}
			if (p_strToken != null && p_strToken.length() > 0) {
				urlConnection.addRequestProperty("token", p_strToken);
			}
			if (p_doAsync) {
				urlConnection.addRequestProperty("async", "true");
			}
			if (p_strScheduleDateTime != null && p_strScheduleDateTime.length() > 0) {
				urlConnection.addRequestProperty("scheduled", p_strScheduleDateTime);
			}
			if (p_strTimezone != null && p_strTimezone.length() > 0) {
				urlConnection.addRequestProperty("timezone", p_strTimezone);
			}
			if (p_strExtraParams != null && p_strExtraParams.length() > 0) {
				urlConnection.addRequestProperty("extra", p_strExtraParams);
			}
			try {
				is = new BufferedInputStream(urlConnection.getInputStream());
				// The whole body is decoded as UTF-8 before the stream is closed.
				res = convertStreamToString(is);
			} finally {
				if (is != null) {
					is.close();
				}
			}
		} catch (Exception ex) {
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return res;
	}

	/**
	 * Read fully as bytes.
	 * 
	 * @param p_in
	 *            the p_in
	 * @return the byte[]
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public byte[] readFullyAsBytes(InputStream p_in) throws IOException {
		return readFully(p_in).toByteArray();
	}

	/**
	 * Read fully.
	 * 
	 * @param p_in
	 *            the p_in
	 * @return the byte array output stream
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private ByteArrayOutputStream readFully(InputStream p_in) throws IOException {
		// Any read failure is passed on to the caller instead of returning a partial body.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		// read may return fewer than 1024 bytes, so only the first length bytes of the buffer
		// are copied. A result of -1 marks the end of the stream.
		for (int length = 0; (length = p_in.read(buffer)) != -1;) {
			baos.write(buffer, 0, length);
		}
		return baos;
	}

	/**
	 * Retrieve post stream.
	 * 
	 * @param strUrl
	 *            the str url
	 * @param p_strToken
	 *            the p_str token
	 * @param p_doAsync
	 *            the p_do async
	 * @param p_strScheduleDateTime
	 *            the p_str schedule date time
	 * @param p_strTimezone
	 *            the p_str timezone
	 * @param p_strExtraParams
	 *            the p_str extra params
	 * @param p_l
	 *            the p_l
	 * @return the input stream
	 */
	public InputStream retrievePostStream(String strUrl, String p_strToken, boolean p_doAsync, String p_strScheduleDateTime, String p_strTimezone, String p_strExtraParams, List<Extra> p_l) {
		// Sends the parameters as a form-encoded POST body and returns the response as an
		// in-memory stream, or null on failure.
		InputStream res = null;
		HttpURLConnection urlConnection = null;
		InputStream is = null;
		// Only IOException is caught here, so runtime exceptions, such as one from encoding a null
		// parameter name, reach the caller. The GET methods catch every Exception instead.
		try {
			String data = "";
			// For POST, the encoded parameters go in the request body, not the URL.
			if (p_l != null && p_l.size() > 0) {
				// Construct the data that will be sent to the server.
				StringBuilder postData = new StringBuilder();
				for (Extra extraParam : p_l) {
					if (postData.length() != 0) {
						postData.append('&');
					}
					postData.append(URLEncoder.encode(extraParam.getName(), "UTF-8"));
					postData.append('=');
					postData.append(URLEncoder.encode(String.valueOf(extraParam.getValue()), "UTF-8"));
				}
				data += postData;
			}
			URL ourl = new URL(strUrl);
			urlConnection = (HttpURLConnection) ourl.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			// The fixed length must equal the bytes written below. Both use data.getBytes(), and
			// URLEncoder output is plain ASCII, so the counts agree. With no parameters the body
			// is empty and the length is 0.
			urlConnection.setFixedLengthStreamingMode(data.getBytes().length);

			if (GeoQSDK.getInstance().getTimeout() != -1) {
				urlConnection.setReadTimeout(GeoQSDK.getInstance().getTimeout());
				urlConnection.setConnectTimeout(GeoQSDK.getInstance().getTimeout());
			}
			if (p_strToken != null && p_strToken.length() > 0) {
				urlConnection.addRequestProperty("token", p_strToken);
			}
			if (p_doAsync) {
				urlConnection.addRequestProperty("async", "true");
			}
			if (p_strScheduleDateTime != null && p_strScheduleDateTime.length() > 0) {
				urlConnection.addRequestProperty("scheduled", p_strScheduleDateTime);
			}
			if (p_strTimezone != null && p_strTimezone.length() > 0) {
				urlConnection.addRequestProperty("timezone", p_strTimezone);
			}
			if (p_strExtraParams != null && p_strExtraParams.length() > 0) {
				urlConnection.addRequestProperty("extra", p_strExtraParams);
			}

			// send the POST out
			OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
			out.write(data.getBytes());
			out.flush();
			// The request body must be complete and closed before the response is read below.
			out.close();

			// Any failure while reading the response leaves res null.
			try {
				is = new BufferedInputStream(urlConnection.getInputStream());
				res = new ByteArrayInputStream(readFullyAsBytes(is));
			} catch (Exception ex) {
			} finally {
				if (is != null) {
					is.close();
				}
			}

		} catch (IOException ex) {
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return res;
	}

	/**
	 * Retrieve post string.
	 * 
	 * @param strUrl
	 *            the str url
	 * @param p_strToken
	 *            the p_str token
	 * @param p_doAsync
	 *            the p_do async
	 * @param p_strScheduleDateTime
	 *            the p_str schedule date time
	 * @param p_strTimezone
	 *            the p_str timezone
	 * @param p_strExtraParams
	 *            the p_str extra params
	 * @param p_l
	 *            the p_l
	 * @return the string
	 */
	public String retrievePostString(String strUrl, String p_strToken, boolean p_doAsync, String p_strScheduleDateTime, String p_strTimezone, String p_strExtraParams, List<Extra> p_l) {
		// Sends the parameters as a form-encoded POST body and returns the response decoded as
		// UTF-8, or null on failure.
		HttpURLConnection urlConnection = null;
		String res = null;
		InputStream is = null;
		try {
			String data = "";
			if (p_l != null && p_l.size() > 0) {
				// Construct the data that will be sent to the server.
				StringBuilder postData = new StringBuilder();
				for (Extra extraParam : p_l) {
					if (postData.length() != 0) {
						postData.append('&');
					}
					postData.append(URLEncoder.encode(extraParam.getName(), "UTF-8"));
					postData.append('=');
					postData.append(URLEncoder.encode(String.valueOf(extraParam.getValue()), "UTF-8"));
				}
				data += postData;
			}
			URL ourl = new URL(strUrl);
			urlConnection = (HttpURLConnection) ourl.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			// The fixed length must equal the bytes written below. Both use data.getBytes(), and
			// URLEncoder output is plain ASCII, so the counts agree. With no parameters the body
			// is empty and the length is 0.
			urlConnection.setFixedLengthStreamingMode(data.getBytes().length);

			if (GeoQSDK.getInstance().getTimeout() != -1) {
				urlConnection.setReadTimeout(GeoQSDK.getInstance().getTimeout());
				urlConnection.setConnectTimeout(GeoQSDK.getInstance().getTimeout());
			}
			if (p_strToken != null && p_strToken.length() > 0) {
				urlConnection.addRequestProperty("token", p_strToken);
			}
			if (p_doAsync) {
				urlConnection.addRequestProperty("async", "true");
			}
			if (p_strScheduleDateTime != null && p_strScheduleDateTime.length() > 0) {
				urlConnection.addRequestProperty("scheduled", p_strScheduleDateTime);
			}
			if (p_strTimezone != null && p_strTimezone.length() > 0) {
				urlConnection.addRequestProperty("timezone", p_strTimezone);
			}
			if (p_strExtraParams != null && p_strExtraParams.length() > 0) {
				urlConnection.addRequestProperty("extra", p_strExtraParams);
			}

			// send the POST out
			OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
			out.write(data.getBytes());
			out.flush();
			out.close();

			try {
				is = new BufferedInputStream(urlConnection.getInputStream());
				res = convertStreamToString(is);
			} catch (Exception ex) {
			} finally {
				if (is != null) {
					is.close();
				}
			}
		} catch (IOException ex) {
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return res;
	}

	/**
	 * Retrieve post stream.
	 * 
	 * @param strUrl
	 *            the str url
	 * @param p_strToken
	 *            the p_str token
	 * @param p_doAsync
	 *            the p_do async
	 * @param p_strScheduleDateTime
	 *            the p_str schedule date time
	 * @param p_strTimezone
	 *            the p_str timezone
	 * @param p_strExtraParams
	 *            the p_str extra params
	 * @param p_l
	 *            the p_l
	 * @param p_fileToUpload
	 *            the p_file to upload
	 * @return the input stream
	 */
	public InputStream retrievePostStream(String strUrl, String p_strToken, boolean p_doAsync, String p_strScheduleDateTime, String p_strTimezone, String p_strExtraParams, List<Extra> p_l,
			File p_fileToUpload) {
		// Posts the raw bytes of the file as the body and returns the response as an in-memory
		// stream, or null on failure.
		InputStream res = null;
		HttpURLConnection urlConnection = null;
		InputStream is = null;
		try {
			// The body carries the file, so the parameters go in the query string.
			for (int i = 0; p_l != null && i < p_l.size(); i++) {
				strUrl += (i == 0 ? "?" : "&") + URLEncoder.encode(p_l.get(i).getName(), "UTF-8") + "=" + URLEncoder.encode(String.valueOf(p_l.get(i).getValue()), "UTF-8");
			}
			URL ourl = new URL(strUrl);
			urlConnection = (HttpURLConnection) ourl.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			// body length is the size of the uploaded file, if any
			urlConnection.setFixedLengthStreamingMode(p_fileToUpload != null ? (int) p_fileToUpload.length() : 0);

			if (GeoQSDK.getInstance().getTimeout() != -1) {
				urlConnection.setReadTimeout(GeoQSDK.getInstance().getTimeout());
				urlConnection.setConnectTimeout(GeoQSDK.getInstance().getTimeout());
			}
			if (p_strToken != null && p_strToken.length() > 0) {
				urlConnection.addRequestProperty("token", p_strToken);
			}
			if (p_doAsync) {
				urlConnection.addRequestProperty("async", "true");
			}
			if (p_strScheduleDateTime != null && p_strScheduleDateTime.length() > 0) {
				urlConnection.addRequestProperty("scheduled", p_strScheduleDateTime);
			}
			if (p_strTimezone != null && p_strTimezone.length() > 0) {
				urlConnection.addRequestProperty("timezone", p_strTimezone);
			}
			if (p_strExtraParams != null && p_strExtraParams.length() > 0) {
				urlConnection.addRequestProperty("extra", p_strExtraParams);
			}

			// send the POST out
			if (p_fileToUpload != null) {
				// write file to binary
				byte b[] = new byte[(int) p_fileToUpload.length()];
				FileInputStream fileInputStream = null;
				try {
					fileInputStream = new FileInputStream(p_fileToUpload);
					fileInputStream.read(b);
				} catch (FileNotFoundException ex) {
					ex.printStackTrace();
					throw ex;
				} catch (IOException ex) {
					ex.printStackTrace();
					throw ex;
				} finally {
					try {
						fileInputStream.close();
					} catch (Exception ex) {
					}
				}
				// Without a file, no body is written, which matches the fixed length of 0.
				OutputStream out = urlConnection.getOutputStream();
				out.write(b);
				out.flush();
			}

			try {
				is = new BufferedInputStream(urlConnection.getInputStream());
				res = new ByteArrayInputStream(readFullyAsBytes(is));
			} catch (Exception ex) {
			} finally {
				if (is != null) {
					is.close();
				}
			}

		} catch (IOException ex) {
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return res;
	}

	/**
	 * Retrieve post string.
	 * 
	 * @param strUrl
	 *            the str url
	 * @param p_strToken
	 *            the p_str token
	 * @param p_doAsync
	 *            the p_do async
	 * @param p_strScheduleDateTime
	 *            the p_str schedule date time
	 * @param p_strTimezone
	 *            the p_str timezone
	 * @param p_strExtraParams
	 *            the p_str extra params
	 * @param p_l
	 *            the p_l
	 * @param p_fileToUpload
	 *            the p_file to upload
	 * @return the string
	 */
	public String retrievePostString(String strUrl, String p_strToken, boolean p_doAsync, String p_strScheduleDateTime, String p_strTimezone, String p_strExtraParams, List<Extra> p_l,
			File p_fileToUpload) {
		// Posts the raw bytes of the file as the body and returns the response decoded as UTF-8,
		// or null on failure.
		HttpURLConnection urlConnection = null;
		String res = null;
		InputStream is = null;
		try {
			// The body carries the file, so the parameters go in the query string.
			for (int i = 0; p_l != null && i < p_l.size(); i++) {
				strUrl += (i == 0 ? "?" : "&") + URLEncoder.encode(p_l.get(i).getName(), "UTF-8") + "=" + URLEncoder.encode(String.valueOf(p_l.get(i).getValue()), "UTF-8");
			}
			URL ourl = new URL(strUrl);
			urlConnection = (HttpURLConnection) ourl.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			// body length is the size of the uploaded file, if any
			urlConnection.setFixedLengthStreamingMode(p_fileToUpload != null ? (int) p_fileToUpload.length() : 0);

			if (GeoQSDK.getInstance().getTimeout() != -1) {
				urlConnection.setReadTimeout(GeoQSDK.getInstance().getTimeout());
				urlConnection.setConnectTimeout(GeoQSDK.getInstance().getTimeout());
			}
			if (p_strToken != null && p_strToken.length() > 0) {
				urlConnection.addRequestProperty("token", p_strToken);
			}
			if (p_doAsync) {
				urlConnection.addRequestProperty("async", "true");
			}
			if (p_strScheduleDateTime != null && p_strScheduleDateTime.length() > 0) {
				urlConnection.addRequestProperty("scheduled", p_strScheduleDateTime);
			}
			if (p_strTimezone != null && p_strTimezone.length() > 0) {
				urlConnection.addRequestProperty("timezone", p_strTimezone);
			}
			if (p_strExtraParams != null && p_strExtraParams.length() > 0) {
				urlConnection.addRequestProperty("extra", p_strExtraParams);
			}

			// send the POST out
			if (p_fileToUpload != null) {
				// write file to binary
				byte b[] = new byte[(int) p_fileToUpload.length()];
				FileInputStream fileInputStream = null;
				try {
					fileInputStream = new FileInputStream(p_fileToUpload);
					fileInputStream.read(b);
				} catch (FileNotFoundException ex) {
					ex.printStackTrace();
					throw ex;
				} catch (IOException ex) {
					ex.printStackTrace();
					throw ex;
				} finally {
					try {
						fileInputStream.close();
					} catch (Exception ex) {
					}
				}
				OutputStream out = urlConnection.getOutputStream();
				out.write(b);
				out.flush();
			}

			try {
				is = new BufferedInputStream(urlConnection.getInputStream());
				res = convertStreamToString(is);
			} catch (Exception ex) {
			} finally {
				if (is != null) {
					is.close();
				}
			}

		} catch (IOException ex) {
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return res;
	}

	/**
	 * Convert stream to string.
	 * 
	 * @param is
	 *            the is
	 * @return the string
	 */
	public String convertStreamToString(InputStream is) throws IOException {
		// The "\A" delimiter matches only at the start of input, so the whole stream is read as a
		// single token; an empty stream has no token and yields "".
		Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
		String text = s.hasNext() ? s.next() : "";
		// Scanner takes a read failure for the end of the stream, so it is passed on here.
		if (s.ioException() != null) {
			throw s.ioException();
		}
		return text;
	}

}
