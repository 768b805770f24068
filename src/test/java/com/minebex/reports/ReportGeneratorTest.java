/*
 * Checks ReportGenerator end to end: it builds TestNG suites in code around nested fixture classes
 * and runs them with the generator as their only listener. It then reads the files each run leaves
 * under Reports/. runSuite snapshots that folder before a run, demands exactly one new Run_ folder
 * afterwards and returns it. stepPage then reads a single test's page inside that folder. Every
 * fixture writes its report in @AfterMethod through the shared Reported base. The assertions check
 * the rows, status colours, trace lines and screenshots that end up on the master and step pages.
 */
package com.minebex.reports;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.testng.ITestResult;
import org.testng.SkipException;
import org.testng.TestNG;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;
import org.testng.xml.XmlClass;
import org.testng.xml.XmlInclude;
import org.testng.xml.XmlSuite;
import org.testng.xml.XmlTest;

import com.minebex.example.GreetingExample;

/**
 * Runs small suites with ReportGenerator registered as their listener, as a suite file does, and
 * reads the report that each run leaves under Reports/.
 */
public class ReportGeneratorTest {
	private static final Path REPORTS = Paths.get(System.getProperty("user.dir"), "Reports");

	// The fixtures are not public, so TestNG does not run them as nested classes of this one.

	/** Writes each test's report from @AfterMethod, as a suite's own class does. */
	static class Reported {
		protected final ReportGenerator report = new ReportGenerator();
		protected WebDriver driver;

		@AfterMethod
		public void finish(ITestResult result) {
			report.genrateReport(result, driver);
			// Only Browser sets a driver; Outcomes and Steps reach here with null and pass that
			// null to genrateReport.
			if (driver != null) {
				driver.quit();
			}
		}
	}

	static class Outcomes extends Reported {
		@Test
		public void passes() {
			report.writeStep("Add one", "One");
			report.verifyOutput(1, 1, "Added", "Not added");
		}

		@Test
		public void fails() {
			report.verifyOutput("a", "b", "Same", "Values differ");
		}

		@Test
		public void skips() {
			// Because the exception comes from the test body, TestNG marks the method skipped; the
			// assertions expect a grey Skip row with no link and no step page.
			throw new SkipException("not today");
		}
	}

	static class Steps extends Reported {
		@Test
		public void typeMismatch() {
			report.getAttributes("Shop", null, null, null);
			report.writeStep("Count items", "One item");
			report.verifyOutput(1, 1, "Counted one", "Miscounted");
			// Both the empty action and the null expectation must appear as NA in step 2.
			report.writeStep("", null);
			// The values are equal, but Integer and Long differ, so the check fails on type and
			// turns the test's overall status red.
			report.verifyOutput(1, 1L, "Same type", "Other type");
		}
	}

	static class Browser extends Reported {
		@BeforeMethod
		public void start() {
			driver = GreetingExample.openPage(report);
		}

		@Test
		public void greetsWrongName() {
			driver.findElement(By.id("name")).sendKeys("Ada");
			driver.findElement(By.id("greet")).click();
			// The page greets Ada, so this check fails on purpose, which produces the failure
			// screenshot the test looks for.
			report.verifyOutput("Hello, Bob!", driver.findElement(By.id("message")).getText(), "Greeted", "Wrong greeting");
		}
	}

	private static Set<Path> reportFolders() throws Exception {
		// A missing Reports folder counts as empty, so a run that creates the folder still finds
		// exactly one new entry.
		if (!Files.exists(REPORTS)) {
			return new HashSet<>();
		}
		try (Stream<Path> folders = Files.list(REPORTS)) {
			return folders.collect(Collectors.toSet());
		}
	}

	/**
	 * Runs the class as one suite, each named method (if any) in a test block of its own, and returns
	 * the folder it left.
	 */
	private static Path runSuite(String name, Class<?> testClass, String... methods) throws Exception {
		Set<Path> before = reportFolders();
		XmlSuite suite = new XmlSuite();
		suite.setName(name);
		suite.addListener(ReportGenerator.class.getName());
		// With no method names, the loop runs once with null, giving one test block that includes
		// the whole class; its name then ends in "null".
		for (String method : (methods.length > 0) ? methods : new String[] {null}) {
			XmlTest test = new XmlTest(suite);
			// TestNG rejects two test blocks with the same name in one suite, so the method name
			// is part of each block's name.
			test.setName(name + " " + method);
			XmlClass xmlClass = new XmlClass(testClass);
			if (method != null) {
				xmlClass.getIncludedMethods().add(new XmlInclude(method));
			}
			test.getXmlClasses().add(xmlClass);
		}
		TestNG testng = new TestNG();
		// With default listeners off, TestNG writes no reports of its own and only ReportGenerator
		// produces output.
		testng.setUseDefaultListeners(false);
		testng.setXmlSuites(List.of(suite));
		testng.run();
		// Two runs renamed in the same second with the same status would want one folder name.
		Thread.sleep(1000 - System.currentTimeMillis() % 1000);
		List<Path> added = new ArrayList<>(reportFolders());
		added.removeAll(before);
		// Exactly one new folder is required, so a second folder, or none at all, fails the test
		// and prints the list.
		assertEquals(added.size(), 1, "new report folders: " + added);
		// The name must be Run_, then eight digits, six digits and a word of letters, which is the
		// status such as Fail, Pass or Skip.
		assertTrue(added.get(0).getFileName().toString().matches("Run_\\d{8}_\\d{6}_[A-Za-z]+"), added.get(0).toString());
		return added.get(0);
	}

	private static String stepPage(Path run, String testName) throws Exception {
		// Each test gets a folder named after its method, holding a page with the same name.
		return Files.readString(run.resolve(testName).resolve(testName + ".html"));
	}

	@Test
	public void suiteStartAndFinishWriteTheMasterPage() throws Exception {
		Path run = runSuite("Outcome suite", Outcomes.class);
		// A single failed method among pass and skip makes the whole run's folder end in _Fail.
		assertTrue(run.toString().endsWith("_Fail"), run.toString());
		String master = Files.readString(run.resolve("report.html"));
		assertTrue(master.contains("<b>Outcome suite</b>"));
		assertTrue(master.contains("<a href=\"passes/passes.html\" target=\"_blank\">passes</a></td><td>Automated</td><td width=\"4%\" style=\"color:green;font-weight:bold;\">Pass</td>"));
		assertTrue(master.contains("<a href=\"fails/fails.html\" target=\"_blank\">fails</a></td><td>Automated</td><td width=\"4%\" style=\"color:red;font-weight:bold;\">Fail</td>"));
		// A skipped row carries only the method name, with no opening link tag.
		assertTrue(master.contains("<td>skips</a></td><td>Automated</td><td width=\"4%\" style=\"color:grey;font-weight:bold;\">Skip</td>"));
		assertTrue(master.endsWith("</table><footer style='text-align:center; padding:10px; margin-top:20px; font-size:1.5em; color:gray;'>Powered by Sample Reports</footer></body></html>"));
		assertTrue(Files.exists(run.resolve("passes").resolve("passes.html")));
		assertTrue(Files.exists(run.resolve("fails").resolve("fails.html")));
		// Skipped methods leave no step page.
		assertFalse(Files.exists(run.resolve("skips").resolve("skips.html")));
		// The failed value check's step page, written by this same run.
		String failed = stepPage(run, "fails");
		assertTrue(failed.contains("<td style=\"color:red;\">Values differ</td>"));
		assertTrue(failed.contains("<td>Error</td><td>VerifyOutput---->Values differExpectedResult:a And ActualResult:b</td>"));

		// Two test blocks: one folder and one master page hold both rows, numbered from 1 again in
		// this new suite, and the run's status counts both blocks.
		Path blocks = runSuite("Pass and skip", Outcomes.class, "passes", "skips");
		// A skip next to a pass leaves the run as Pass, while the skip-only run below ends in
		// Skip.
		assertTrue(blocks.toString().endsWith("_Pass"), blocks.toString());
		String both = Files.readString(blocks.resolve("report.html"));
		assertTrue(both.startsWith("<!DOCTYPE html>") && both.contains("<tr><td>1</td><td><a href=\"passes/") && both.contains("<tr><td>2</td><td>skips</a>"), both);
		assertTrue(runSuite("Skip only", Outcomes.class, "skips").toString().endsWith("_Skip"));
	}

	@Test
	public void stepPageShowsStepsVerificationAndAttributes() throws Exception {
		String page = stepPage(runSuite("Step suite", Steps.class), "typeMismatch");
		// The page's overall status cell is red because step 2 failed.
		assertTrue(page.contains("<td style=\"color:black\">Status</td><td style=\"color:red;"));
		assertTrue(page.contains("<td width=\"8%\">Application Type</td><td>Shop</td>"));
		assertTrue(page.contains("<td width=\"8%\">Component/Module</td><td>NA</td>"));
		assertTrue(page.contains("<td width=\"8%\">Req. Id</td><td>NA</td>"));
		assertTrue(page.contains("<td>1</td><td>Count items</td><td>One item</td><td width=\"4%\" align=\"center\" style=\"color:green;font-weight:bold;\">Pass</td><td style=\"color:green;\">Counted one</td>"));
		String typeMessage = "Expected result type: java.lang.Integer and Actual result type: java.lang.Long";
		assertTrue(page.contains("<td>2</td><td>NA</td><td>NA</td><td width=\"4%\" align=\"center\" style=\"color:red;font-weight:bold;\">Fail</td><td style=\"color:red;\">" + typeMessage + "</td>"));
		assertTrue(page.contains("<td>Error</td><td>VerifyOutput---->" + typeMessage + "</td>"));
	}

	@Test
	public void driverEventsReachTheTraceAndFailedStepsGetScreenshots() throws Exception {
		Path run = runSuite("Browser suite", Browser.class);
		String page = stepPage(run, "greetsWrongName");
		for (String entry : new String[] {"Typing in element", "Typed in element", "Clicking on element", "Clicked on element"}) {
			// Each trace row must carry a dd/dd/dddd timestamp and name the element by id: typing
			// names the name field with the value Ada, clicking names the greet button.
			assertTrue(page.matches("(?s).*<td>\\d\\d/\\d\\d/\\d{4} [\\d:.]+</td><td>Trace</td><td>" + entry + ": [^<]*id: (name\\] with value: Ada|greet\\])</td>.*"), entry);
		}
		List<Path> shots;
		try (Stream<Path> files = Files.list(run.resolve("greetsWrongName"))) {
			// Screenshot files are named failed_ plus fourteen digits; exactly one is expected,
			// for the single failed check.
			shots = files.filter(p -> p.getFileName().toString().matches("failed_\\d{14}\\.png")).collect(Collectors.toList());
		}
		assertEquals(shots.size(), 1);
		assertTrue(page.contains("<a href=\"" + shots.get(0).getFileName() + "\" target=\"_blank\">View Image</a>"));
		// Bytes 1 to 3 of every PNG file spell PNG, so this confirms the file holds a real image.
		assertEquals(new String(Files.readAllBytes(shots.get(0)), 1, 3, "ISO-8859-1"), "PNG");
	}
}
