package com.minebex.reports;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.io.FileHandler;
import org.openqa.selenium.support.events.EventFiringDecorator;
import org.openqa.selenium.support.events.WebDriverListener;
import org.testng.ISuite;
import org.testng.ISuiteListener;
import org.testng.ITestListener;
import org.testng.ITestResult;

/**
 * One instance serves as the WebDriver event listener and the TestNG test and suite listener; all
 * state is static, so every instance shares one report.
 */
public class ReportGenerator implements WebDriverListener, ITestListener, ISuiteListener{
	private static String projectPath = System.getProperty("user.dir");
	/**
	 * Paths use the platform's separator, giving Reports/Run under the working directory.
	 */
	private static Path path = Paths.get(projectPath + File.separator + "Reports" + File.separator);
	private static String sReportFolderPath = (path.toString() + File.separator + "Run");
	private static FileWriter reportWriter;
	private static String sSuiteName;
	/**
	 * Keys here must match the names read back in lowLevelStepsWriter.
	 */
	private static Map<String, String> mGetAttributes = new LinkedHashMap<>();
	/**
	 * Maps a step serial to its fields (StepPerformed, ExpectedResult, StepStatus, ActualResult,
	 * ExecutedTime).
	 */
	private static Map<Integer, Map<String, String>> mVerifyOutput = new HashMap<>();
	private static List<String> lsLogTrace = new ArrayList<String>();
	private static int iHighLevelReportSno = 1;
	private static int iLowLevelReportSno = 1;
	
	/**
	 * Fetch the Current DateTime.
	 */
	public static String getCurrentDateTime() {
		// Get the current date and time
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS");
		// SimpleDateFormat holds mutable state, so a new one is built on each call rather than
		// shared.
		Date now = new Date();
		// Format the date and time
		return sdf.format(now);
	}
	
	/**
	 * To delete the existing report folder.
	 */
	private void deleteFolderIfExists(String sDelFolderPath) {
        // Deletes the whole tree; entries are sorted in reverse so children come before their
        // parent directory. A failed delete is printed and the remaining entries are still tried.
        Path path = Paths.get(sDelFolderPath);
        try {
            if (Files.exists(path)) {
                // Use Files.walk to navigate the file tree and delete files/directories
                Files.walk(path)
                     .sorted((a, b) -> b.compareTo(a))  // Sort in reverse order (folders last)
                     .forEach(p -> {
                         try {
                             Files.delete(p);
                         } catch (IOException e1) {
                             System.err.println("Failed to delete: " + p + " - " + e1.getMessage());
                         }
                     });
            }
        } catch (IOException e) {
            System.err.println("Error deleting folder: " + e.getMessage());
        }
    }
	
	/**
	 * To Capture ScreenShot for Failed Steps.
	 */
	public static void captureScreenshotReport(WebDriver driver, String sImagePath) {
	    // Any failure, including a driver that does not implement TakesScreenshot, is only
	    // printed, so report writing carries on without the image. If the folder cannot be
	    // created, no capture is attempted.
	    try {
	    	// Get the parent directory of the image file
	        File imageFile = new File(sImagePath);
	        File parentDir = imageFile.getParentFile();

	        // Check if the directory exists
	        if (!parentDir.exists()) {
	            // Create the directory and any necessary parent directories
	            if (parentDir.mkdirs()) {
	                System.out.println("Created directory: " + parentDir.getAbsolutePath());
	            } else {
	                System.out.println("Failed to create directory: " + parentDir.getAbsolutePath());
	                return;
	            }
	        }
	        // Cast the driver to TakesScreenshot
	        TakesScreenshot ts = (TakesScreenshot) driver;
	        // Capture the screenshot as a file
	        File screenshot = ts.getScreenshotAs(OutputType.FILE);
	        // Copy the file to the specified path
	        FileHandler.copy(screenshot, imageFile);
	    } catch (IOException e) {
	        System.out.println("Failed to save screenshot: " + e.getMessage());
	    } catch (Exception e) {
	        System.out.println("An unexpected error occurred: " + e.getMessage());
	    }
	}

	
	/**
	 * To record the step performed and its expected result.
	 */
	public void writeStep(String sStepPerformed, String sExpectedResult) {
		// Null or empty text is stored as "NA".
		sStepPerformed = ((sStepPerformed != null) && (!sStepPerformed.isEmpty())) ? sStepPerformed : "NA";
		sExpectedResult = ((sExpectedResult != null) && (!sExpectedResult.isEmpty())) ? sExpectedResult : "NA";
		
		// Before onStart has run there is no suite name, and nothing is recorded.
		if(sSuiteName != null) {
			// Create a map and store key-value pairs
			Map<String, String> stepMap = new HashMap<>();
			stepMap.put("StepPerformed", sStepPerformed);
			stepMap.put("ExpectedResult", sExpectedResult);
			// This only stores at the current serial and does not advance it; verifyOutput fills
			// in the same entry and advances. A second writeStep before verifyOutput replaces the
			// first.
			mVerifyOutput.put(iLowLevelReportSno, stepMap); // Put map into the main map
		}
	}
	
	/**
	 * To Verify Output.
	 */
	public void verifyOutput(Object oExpectedResult, Object oActualResult, String sSuccessMsg, String sFailedMsg) {
		if (sSuiteName != null) {
			String sStepStatus = "";
			String sActualResult = "";
			String sExecutedTime = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").format(new Date());
			// Retrieve the existing stepMap or create a new one if it doesn't exist
			Map<String, String> stepMap = mVerifyOutput.getOrDefault(iLowLevelReportSno, new HashMap<>());
			
			// Types are compared by class name before equals, so 1 and 1L fail here; a null
			// expected or actual value throws NullPointerException instead of failing.
			if(!oExpectedResult.getClass().getName().equals(oActualResult.getClass().getName())) {
				sStepStatus = "Fail";
	    		sActualResult = "Expected result type: " + oExpectedResult.getClass().getName() + " and Actual result type: " + oActualResult.getClass().getName() + "";
	    		stepMap.put("StepStatus", sStepStatus);
	    		stepMap.put("ActualResult", sActualResult);
	    		stepMap.put("ExecutedTime", sExecutedTime);
				mVerifyOutput.put(iLowLevelReportSno, stepMap); // Put map into the main map
	    		System.err.println("<-------------------VerifyOutput------------------->" +System.lineSeparator()+ "Expected result type: " + oExpectedResult.getClass().getName() + System.lineSeparator() +"Actual result type: " + oActualResult.getClass().getName());
	    		// The AssertionError fails the running test; the serial is not advanced, so the
	    		// failing step stays at the current number.
	    		throw new AssertionError("VerifyOutput---->Expected result type: " + oExpectedResult.getClass().getName() + " and Actual result type: " + oActualResult.getClass().getName());
			}
			
			if(oExpectedResult.equals(oActualResult)) {
				sStepStatus = "Pass";
	    		sActualResult = sSuccessMsg;
	    		stepMap.put("StepStatus", sStepStatus);
	    		stepMap.put("ActualResult", sActualResult);
	    		stepMap.put("ExecutedTime", sExecutedTime);
				mVerifyOutput.put(iLowLevelReportSno, stepMap); // Put map into the main map
			}
			
			else {
				sStepStatus = "Fail";
	    		sActualResult = sFailedMsg;
	    		stepMap.put("StepStatus", sStepStatus);
	    		stepMap.put("ActualResult", sActualResult);
	    		stepMap.put("ExecutedTime", sExecutedTime);
				mVerifyOutput.put(iLowLevelReportSno, stepMap); // Put map into the main map
	    		System.err.println("VerifyOutput---->" +sFailedMsg + System.lineSeparator() + "ExpectedResult:" + oExpectedResult + " And ActualResult:" + oActualResult);
	    		throw new AssertionError("VerifyOutput---->" +sFailedMsg + "ExpectedResult:" + oExpectedResult + " And ActualResult:" + oActualResult);
			}
			
			// Only reached when the values are equal, since both failure branches throw.
			iLowLevelReportSno = iLowLevelReportSno + 1;
		}
	}
	
	/**
	 * To Get Attributes.
	 */
	public void getAttributes(String sApplicationName, String sComponent, String sAuthor, String sReqId) {
		// Attributes are never cleared between tests, so values carry over to later test pages
		// until they are set again.
		if(sSuiteName != null) {
			mGetAttributes.put("ApplicationName", sApplicationName);
			mGetAttributes.put("Component", sComponent);
			mGetAttributes.put("Author", sAuthor);
			mGetAttributes.put("RequirementId", sReqId);
		}
	}

	/**
	 * To check whether the element is a decorated wrapper.
	 */
    private boolean isDecorated(Object element) {
        // Elements whose string form contains "Decorated" are not logged.
        return element.toString().contains("Decorated");
    }
    
	/**
	 * To Add the Listener before Click Action.
	 */
   @Override
    public void beforeClick(WebElement element) {
    	if(!isDecorated(element)) {
	        String sMessage = getCurrentDateTime() + "---" + "Clicking on element: " + element.toString();
			lsLogTrace.add(sMessage);
    	}
    }

	/**
	 * To Add the Listener After Click Action.
	 */
	@Override
    public void afterClick(WebElement element) {
    	if(!isDecorated(element)) {
	        // The "---" separator is what the trace table splits on, so an element description or
	        // typed text containing "---" gives more than two parts and the entry is left out of
	        // the report.
	        String sMessage = getCurrentDateTime() + "---" + "Clicked on element: " + element.toString();
			lsLogTrace.add(sMessage);
    	}
    }

	/**
	 * To Add the Listener Before SendKeys Action.
	 */
	@Override
    public void beforeSendKeys(WebElement element, CharSequence... keysToSend) {
    	if (!isDecorated(element)) {
	        // All key sequences are joined into one string and written to the trace as typed.
	        String sMessage = getCurrentDateTime() + "---" + "Typing in element: " + element.toString() + " with value: " + String.join("", keysToSend);
			lsLogTrace.add(sMessage);
		}
    }

	/**
	 * To Add the Listener After SendKeys Action.
	 */
	@Override
    public void afterSendKeys(WebElement element, CharSequence... keysToSend) {
    	if (!isDecorated(element)) {
	        String sMessage = getCurrentDateTime() + "---" + "Typed in element: " + element.toString() + " with value: " + String.join("", keysToSend);
			lsLogTrace.add(sMessage);
		}
    }

	/**
	 * To Add the Listeners to Driver.
	 */
    public WebDriver eventListener(WebDriver driver) {
    	// Events reach this listener only through the returned driver, so callers must use it
    	// instead of the one passed in.
    	EventFiringDecorator<WebDriver> decorator = new EventFiringDecorator<>(this);
        return decorator.decorate(driver);
    }
	
	/**
	 * Is functionality is ISuiteListener, Is called once when execution perform in Suite file. 
	 */
	@Override
	public void onStart(ISuite suite) {
		// Setting the suite name is what enables writeStep, verifyOutput, getAttributes and
		// genrateReport; the previous Run folder is deleted before a new header is written.
		sSuiteName = suite.getName();
		iHighLevelReportSno = 1;
		deleteFolderIfExists(sReportFolderPath);
		File reportFolder = new File(sReportFolderPath);
		if(!reportFolder.exists()) {
			reportFolder.mkdirs();
		}
		try {
			// The master page is built across several writers in append mode: the header here, one
			// row per test from testCaseWriter, and the closing tags from onFinish. The results
			// table opened below is left open for those rows.
			reportWriter = new FileWriter(sReportFolderPath + File.separator + "report.html", true);
			//html head
			reportWriter.write("<!DOCTYPE html>");	    //<!DOCTYPE html> to make it a valid html document
			reportWriter.write("<html lang=\"en\">");
    		reportWriter.write("<head>");
    		//html meta element are used to specify the character encoding of your HTML document. Its ensures that characters are properly rendered
    		reportWriter.write("<meta charset=\"UTF-8\" />");
    		//viewport meta tag is specific to responsive web design. It adjusts the web page's width to match the device's screen width.
    		reportWriter.write("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\" />");
    		//html title element is used to define the title of html pages
    		reportWriter.write("<title>" + sSuiteName +" - Report" + "</title>");
    		//html styles is used to style the tags
    		reportWriter.write("<style>");
    		reportWriter.write("hr{border: 1px solid black;}");
    		reportWriter.write("table{font-family: Calibri;font-size: 16pt;}");
    		reportWriter.write("td,th{text-align: center;}");
    		reportWriter.write("</style>");
    		reportWriter.write("</head>");
    		//html body
    		reportWriter.write("<body>");
    		reportWriter.write("<h2><font color=\"purple\" face=\"Verdana\"><img src=\"https://assets.example/images/logo.png\" alt=\"Logo\" style=\"vertical-align:center; width:150px; height:50px; margin-right:10px;\"><a>Automation Report</a></font></h2><hr /><br>");
    		reportWriter.write("<table align=\"left\" border=\"1\" cellpadding=\"4\" cellspacing=\"0\" style=\"border:1px solid black;\" width=\"40%\">");
    		reportWriter.write("<tr bgcolor=\"#ef7969\"><td><b>Suite Name : </b></td><td><b>" + sSuiteName + "</b></td></tr>");
			reportWriter.write("</table>");
			
			reportWriter.write("<table border=\"1\" width=\"100%\" cellpadding=\"4\" cellspacing=\"1\" style=\"border:1px solid black;\">");
			reportWriter.write("<tr bgcolor=\"#003399\"><th style=\"color:white\">S.No</th>");
			reportWriter.write("<th style=\"color:white\">TestCase Name</th>");
			reportWriter.write("<th style=\"color:white\">Testing Type</th>");
			reportWriter.write("<th style=\"color:white\">Result</th>");
			reportWriter.write("<th style=\"color:white\">StartTime(H:M:S)</th>");
			reportWriter.write("<th style=\"color:white\">EndTime(H:M:S)</th></tr>");
			reportWriter.close();
		}
		catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * To write the Low level steps in html report for each test case.
	 */
	public void lowLevelStepsWriter(ITestResult result, String sResult, WebDriver driver) {
		try {
			String sTestCaseName = result.getName();
			// The page lives at Reports/Run/<name>/<name>.html; testCaseWriter creates that
			// folder, so it must run first, and a repeated test name appends a second full page to
			// the same file.
			String sLowLevelStepsHtmlPath = sReportFolderPath + File.separator + sTestCaseName + File.separator + sTestCaseName + ".html";
			String sColor = "";
			long lStartTime = result.getStartMillis(); // Get the start time in milliseconds
			long lEndTime = result.getEndMillis(); 		// Get the end time in milliseconds
			
			// Define a custom formatter
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss");
            
            // Times are shown in the machine's default time zone.
            String sStartTime = Instant.ofEpochMilli(lStartTime).atZone(ZoneId.systemDefault()).toLocalDateTime().format(formatter);
            String sEndTime = Instant.ofEpochMilli(lEndTime).atZone(ZoneId.systemDefault()).toLocalDateTime().format(formatter);

            // Get the current user's name and machine's name
            String sUserName = System.getProperty("user.name");
            // A host name lookup failure is caught below and the whole step page is skipped.
            String sComputerName = InetAddress.getLocalHost().getHostName();
			
            //Write the html body content
			reportWriter = new FileWriter(sLowLevelStepsHtmlPath, true);
			//html head
			reportWriter.write("<!DOCTYPE html>");	    //<!DOCTYPE html> to make it a valid html document
			reportWriter.write("<html lang=\"en\">");
    		reportWriter.write("<head>");
    		//html meta element are used to specify the character encoding of your HTML document. Its ensures that characters are properly rendered
    		reportWriter.write("<meta charset=\"UTF-8\" />");
    		//viewport meta tag is specific to responsive web design. It adjusts the web page's width to match the device's screen width.
    		reportWriter.write("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\" />");
    		//html title element is used to define the title of html pages
    		reportWriter.write("<title>" + sTestCaseName + "</title>");
    		//html styles is used to style the tags
    		reportWriter.write("<style>");
    		reportWriter.write("hr{border: 1px solid black;}");
    		reportWriter.write("table{font-family: Calibri;font-size: 16pt;}");
    		reportWriter.write("td,th{text-align: center;}");
    		reportWriter.write("td{outline: thin solid;}");
    		reportWriter.write("</style>");
    		reportWriter.write("</head>");
    		//html body
    		reportWriter.write("<table align=\"center\" border=\"0\" cellpadding=\"4\" cellspacing=\"0\" style=\"border:0px solid\" width=\"100%\">");
    		reportWriter.write("<body>");
    		reportWriter.write("<tr><td><img src=\"https://assets.example/images/logo.png\" alt=\"Logo\" style=\"vertical-align:center; width:200px; height:60px; margin-right:10px;\"><h2><font color=\"purple\" face=\"Verdana\" style=\"text-align: left;\">Test Report</font></h2></td></tr>");
    		reportWriter.write("</table>");
    		reportWriter.write("<hr /><br />");
    		reportWriter.write("<table border=\"1\" width=\"40%\" cellpadding=\"4\" cellspacing=\"0\">");
    		reportWriter.write("<tr bgcolor=\"f2dabf\"><td style=\"color:black\">Test case Name</td><td style=\"color:black; font-family:Verdana;font-size:14pt;\">" + sTestCaseName + "</td></tr>");
    		// Any result other than Pass or Fail is shown in orange.
    		if (sResult.equals("Pass")) {
    			sColor = "green";
    		}
    		else if (sResult.equals("Fail")) {
    			sColor = "red";
    		}
    		else {
    			sColor = "orange";
    		}
    		reportWriter.write("<tr><td style=\"color:black\">Status</td><td style=\"color:" + sColor + "; font-weight:bold;font-family:Verdana;font-size:14pt;\">" + sResult + "</td></tr>");
    		reportWriter.write("<tr bgcolor=\"f2dabf\"><td style=\"color:black\">Execution started</td><td style=\"color:black; font-family:Verdana;font-size:14pt;\">" + sStartTime + "</td></tr>");
    		reportWriter.write("<tr><td style=\"color:black\">Execution Finished</td><td style=\"color:black; font-family:Verdana;font-size:14pt;\">" + sEndTime + "</td></tr>");
    		reportWriter.write("<tr bgcolor=\"f2dabf\"><td style=\"color:black\">Username</td><td style=\"color:black; font-family:Verdana;font-size:14pt;\">" + sUserName + "</td></tr>");
    		reportWriter.write("<tr><td style=\"color:black\">Computer</td><td style=\"color:black; font-family:Verdana;font-size:14pt;\"> " + sComputerName + "</td></tr>");
    		reportWriter.write("</table><br>");
    		
	
    		reportWriter.write("<tr><td><h3><font face=\"Verdana\" style=\"color:003399\">Attributes</font></h3></td></tr>");
			String sApplicationType = "NA";
			String sModule = "NA";
			String sAuthor = "NA";
			String sReqId = "NA";
			
			// Missing attributes are shown as "NA".
			if (mGetAttributes.get("ApplicationName") != null) {
				sApplicationType = mGetAttributes.get("ApplicationName");
			}

			if (mGetAttributes.get("Component") != null) {
				sModule = mGetAttributes.get("Component");
			}

			if (mGetAttributes.get("Author") != null) {
				sAuthor = mGetAttributes.get("Author");
			}
			
			if (mGetAttributes.get("RequirementId") != null) {
				sReqId = mGetAttributes.get("RequirementId");
			}

			reportWriter.write("<table border=\"2\" width=\"20%\" cellpadding=\"4\" cellspacing=\"1\" style=\"border:1px solid;\">");
			reportWriter.write("<tr style=\"border: 1px solid black;\"><td width=\"8%\">Application Type</td><td>" + sApplicationType + "</td></tr>");
			reportWriter.write("<tr style=\"border: 1px solid black;\"><td width=\"8%\">Component/Module</td><td>" + sModule + "</td></tr>");
			reportWriter.write("<tr style=\"border: 1px solid black;\"><td width=\"8%\">Author</td><td>" + sAuthor + "</td></tr>");
			reportWriter.write("<tr style=\"border: 1px solid black;\"><td width=\"8%\">Req. Id</td><td>" + sReqId + "</td></tr>");
			reportWriter.write("</table><br>");

			
			reportWriter.write("<tr><td><h3><font face=\"Verdana\" style=\"color:003399\">Step Details:</font></h3></td></tr>");
			reportWriter.write("<table border=\"0\" width=\"100%\" cellpadding=\"4\" cellspacing=\"1\" style=\"border:1px solid;\" >");
			reportWriter.write("<tr bgcolor=\"003399\">");
			reportWriter.write("<th style=\"color:white\">Step.No</th>");
			reportWriter.write("<th style=\"color:white\">Steps Performed</th>");
			reportWriter.write("<th style=\"color:white\">Expected Results</th>");
			reportWriter.write("<th style=\"color:white\">Step Status</th>");
			reportWriter.write("<th style=\"color:white\">Actual Results</th>");
			reportWriter.write("<th style=\"color:white\">Executed Time</th>");
			reportWriter.write("<th style=\"color:white\">Screenshot</th>");
			reportWriter.write("<th style=\"color:white\">Baseline Image</th>");
			reportWriter.write("<th style=\"color:white\">Actual Image</th>");
			reportWriter.write("<th style=\"color:white\">Diff Image</th>");

	        // Loop until the last key and write the step details
	        String sStepStatus = "";
	        // Steps are read by serial from 1 to the map size, so the serial keys must stay
	        // contiguous from 1 or later steps are not written.
	        int keyCount = mVerifyOutput.size();// Get the total number of keys

	        for (int i = 1; i <= keyCount; i++) {
	            // Check if the current map contains the key
	            if (mVerifyOutput.containsKey(i)) {
	                Map<String, String> stepDetails = mVerifyOutput.get(i); // Retrieve the map corresponding to the current key
	                // Read the step details for the current key
	            	String sStepPerformed = stepDetails.getOrDefault("StepPerformed", "NA");
	                String sExpectedResult = stepDetails.getOrDefault("ExpectedResult", "NA");
	                // A step recorded by writeStep but never checked by verifyOutput has no status
	                // and is shown as a red Fail.
	                sStepStatus = stepDetails.getOrDefault("StepStatus", "Fail");
	                String sActualResult = stepDetails.getOrDefault("ActualResult", "NA");
	                String sExecutedTime = stepDetails.getOrDefault("ExecutedTime", "NA");
	                String sStatusColor = sStepStatus.equals("Pass") ? "green" : "red";
	                
	                reportWriter.write("<tr align=\"center\">");
	    			reportWriter.write("<td>" + i + "</td>");
	    			reportWriter.write("<td>" + sStepPerformed + "</td>");
	    			reportWriter.write("<td>" + sExpectedResult + "</td>");
	    			reportWriter.write("<td width=\"4%\" align=\"center\" style=\"color:" + sStatusColor + ";font-weight:bold;\">" + sStepStatus + "</td>");
	    			
	    			if(sStepStatus.equals("Fail") || (!(sActualResult == "NA"))) {
	    				reportWriter.write("<td style=\"color:" + sStatusColor + ";\">" + sActualResult + "</td>");
	    			} else {
	    				reportWriter.write("<td>" + sActualResult + "</td>");
	    			}
					reportWriter.write("<td>" + sExecutedTime + "</td>");
					
					// The screenshot is taken while the step page is written, after the test has
					// finished, so it shows the browser at that point. The name has one-second
					// resolution, so two failed steps in the same second share a file and the
					// later capture replaces the earlier.
					if(sStepStatus.equals("Fail")) {
		        		// Generate a timestamp
						String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
						// Create a file name for the screenshot
						String sScreenShotName = "failed_" + timestamp + ".png";
	        			String screenshotPath = sReportFolderPath + File.separator + sTestCaseName + File.separator + sScreenShotName;
	        			// Capture the screenshot
	        			captureScreenshotReport(driver, screenshotPath);
	        			// The link is relative because the image is saved in the same folder as
	        			// this page.
	        			reportWriter.write("<td><a href=\"" + sScreenShotName + "\" target=\"_blank\">View Image</a></td>");
					} else {
						reportWriter.write("<td>NA</td>");
					}
					
					reportWriter.write("<td>NA</td>");
					reportWriter.write("<td>NA</td>");
					reportWriter.write("<td>NA</td>");
	            }
	        }
	        
	        reportWriter.write("</table><hr />");
			
			// Step Trace and Error Gathering 
			reportWriter.write("<tr><td><h3><font face=\"Verdana\" style=\"color:003399\">Execution Trace</font></h3></td></tr><hr />");
			reportWriter.write("<table border=\"0\" width=\"100%\" cellpadding=\"4\" cellspacing=\"1\" style=\"border:1px solid;\">");
			reportWriter.write("<tr bgcolor=\"003399\"><th style=\"color:white\">Time</th><th style=\"color:white\">Type</th><th style=\"color:white\">Trace</th></tr>");
	        
	        int numberOfLines = lsLogTrace.size();
	        for (int i = 0; i < numberOfLines; i++) {
	        	String sLogEntry = lsLogTrace.get(i);
	        	// Timestamped entries look like "MM/dd/yyyy HH:mm:ss.SSS---message", which splits
	        	// into exactly two parts.
	        	String[] logEntries = sLogEntry.split("---");
	        	// Only entries in the "time---trace" format are written
	        	if(logEntries.length == 2) {
	        		String sTime = logEntries[0];
	        		String sTrace = logEntries[1];
	        		reportWriter.write("<tr align=\"center\"><td>" + sTime + "</td><td>Trace</td><td>" + sTrace + "</td></tr>\n");
	        	}
	        }
			if(sResult == "Fail") {
				// Get the failure reason (exception message) from the test result
				Throwable failureReason = result.getThrowable();
				// A throwable with no message writes the text "null".
				String failureMessage = (failureReason != null) ? failureReason.getMessage() : "Unknown reason";
				// Write the failure reason as an error trace, with any markup in it shown as text
				reportWriter.write("<tr align=\"center\" style=\"color:red;\"><td> NA </td><td>Error</td><td>" + String.valueOf(failureMessage).replace("&", "&amp;").replace("<", "&lt;") + "</td></tr>\n");
			} else {
				reportWriter.write("<tr align=\"center\" style=\"color:green;\"><td> NA </td><td>Sucess</td><td>TestCase Passed Sucessfully</td></tr>\n");
			}
			reportWriter.write("</table>");
					
			// HTML Footer section
			reportWriter.write("<footer style='text-align:center; padding:10px; margin-top:20px; font-size:1.5em; color:gray;'>");
			reportWriter.write("Powered by Sample Reports");
			reportWriter.write("</footer>");
			reportWriter.write("</body>");
			reportWriter.write("</html>");
			reportWriter.close();
		} catch(Exception e) {
			System.out.println("Error: " + e.getMessage());
		}
	}
	
	
	
	
	
	
	
	/**
	 * To write the test case details for each test case in Master html report.
	 */
	public void testCaseWriter(ITestResult result, String sResult) {
		try {
			String sTestCaseName = result.getName();
			String sColor = "";
			long lStartTime = result.getStartMillis(); // Get the start time in milliseconds
			long lEndTime = result.getEndMillis(); 		// Get the end time in milliseconds
			
			// Define a custom formatter
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss");
            
            String sStartTime = Instant.ofEpochMilli(lStartTime).atZone(ZoneId.systemDefault()).toLocalDateTime().format(formatter);
            String sEndTime = Instant.ofEpochMilli(lEndTime).atZone(ZoneId.systemDefault()).toLocalDateTime().format(formatter);
			
            //Write the html body content
			reportWriter = new FileWriter(sReportFolderPath + File.separator + "report.html", true);
			    	
			reportWriter.write("<tr>");
			reportWriter.write("<td>" + iHighLevelReportSno + "</td>");
			// Skipped tests get no link, since no step page is written for them.
			if (sResult == "Skip") {
				reportWriter.write("<td>" + sTestCaseName + "</a></td>");
				reportWriter.write("<td>Automated</td>");
				sColor = "grey";
			} else {
				reportWriter.write("<td><a href=\"" + sTestCaseName + "/" + sTestCaseName + ".html\" target=\"_blank\">" + sTestCaseName + "</a></td>");
				reportWriter.write("<td>Automated</td>");
				if (sResult == "Pass") {
					sColor = "green";
				}
				else {
					sColor = "red";
				}
			}
			reportWriter.write("<td width=\"4%\" style=\"color:" + sColor + ";font-weight:bold;\">" + sResult + "</td>");
			reportWriter.write("<td>" + sStartTime + "</td>");
			reportWriter.write("<td>" + sEndTime + "</td>");
			reportWriter.write("</tr>");
			reportWriter.close();
			// The serial is advanced only after the row was written and closed without error.
			iHighLevelReportSno = iHighLevelReportSno + 1;
			
			// Create a folder if it doesn't exist
			File reportFolder = new File(sReportFolderPath + File.separator + sTestCaseName);
			if (!reportFolder.exists()) {
				reportFolder.mkdirs();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * To Generate the Report After all the Steps completed Execution.
	 */
	public void genrateReport(ITestResult result, WebDriver driver) {
		// The step serial restarts at 1 for each test, and the step and trace data are cleared
		// only after both pages are written.
		iLowLevelReportSno = 1;
		if(sSuiteName != null) {
			// Statuses other than SUCCESS, FAILURE and SKIP write no row and no step page.
			if (result.getStatus() == ITestResult.SUCCESS) {
				testCaseWriter(result, "Pass");
				lowLevelStepsWriter(result, "Pass", driver);
			}
			else if (result.getStatus() == ITestResult.FAILURE) {
				testCaseWriter(result, "Fail");
				lowLevelStepsWriter(result, "Fail", driver);
			}
			else if (result.getStatus() == ITestResult.SKIP) {
				// A skipped test gets only a master row; no step page is written, which is why its
				// row has no link.
				testCaseWriter(result, "Skip");
			}
			// Cleared even for skipped or unmatched statuses so data never leaks into the next
			// test.
			lsLogTrace.clear();
			mVerifyOutput.clear();
		}
	}
	
	/**
	 * To Finish the Master HTML Report Generation.
	 */
	@Override
	public void onFinish(ISuite suite) {
		// Called once after all the suite's test blocks: closes the table left open by onStart and
		// the page, then renames Run to Run_<yyyyMMdd_HHmmss>_<status>, for example Run_..._Fail
		// when any test failed.
		try {
			String sFinalStatus = "";
			//Write the html body content
			FileWriter writer = new FileWriter(sReportFolderPath + File.separator + "report.html", true);
			writer.write("</table>");	
			writer.write("<footer style='text-align:center; padding:10px; margin-top:20px; font-size:1.5em; color:gray;'>");
			writer.write("Powered by Sample Reports");
			writer.write("</footer>");

			writer.write("</body>");
			writer.write("</html>");
			writer.close();
			LocalDateTime now = LocalDateTime.now();
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");
			
			// Any failure in any test block makes the run Fail; otherwise any pass makes it Pass; a
			// run with only skips or with no tests at all becomes Skip.
			if (suite.getResults().values().stream().anyMatch(r -> r.getTestContext().getFailedTests().size() > 0)) {
				sFinalStatus = "Fail";
			}
			else if (suite.getResults().values().stream().anyMatch(r -> r.getTestContext().getPassedTests().size() > 0)) {
				sFinalStatus = "Pass";
			}
			else {
				sFinalStatus = "Skip";
			}
			try {
				Path pSourcePath = Paths.get(sReportFolderPath);
				Path pTargetPath = Paths.get(sReportFolderPath + "_" + now.format(formatter) + "_" + sFinalStatus);
				// If the move fails, for example because the target exists or a file is held open,
				// the folder stays named Run and the error is only printed.
				Files.move(pSourcePath, pTargetPath);
			}
			catch (IOException e) {
				System.out.println("Failed to rename folder: " + e.getMessage());
			}
	
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
}
