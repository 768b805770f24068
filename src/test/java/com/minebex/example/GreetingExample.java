/*
 * Drives a local HTML form in headless Chromium and records each test's steps and checks through
 * one ReportGenerator held by the instance. Before each test method openPage starts a fresh
 * browser on the page. It uses a driver wrapped by the report, so that typing and clicks land in
 * the trace. After each method, genrateReport receives the TestNG result and the driver while it
 * is still open, and only then is the browser quit.
 */
package com.minebex.example;

import java.nio.file.Paths;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.testng.ITestResult;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

import com.minebex.reports.ReportGenerator;

/**
 * Example suite class, run through example/testng.xml: it drives example/form.html in headless
 * Chromium and records its steps with ReportGenerator.
 */
public class GreetingExample {
	private final ReportGenerator report = new ReportGenerator();
	private WebDriver driver;

	/**
	 * A headless Debian Chromium, wrapped so that its typing and clicks reach the report's trace.
	 */
	public static WebDriver openPage(ReportGenerator report) {
		ChromeOptions options = new ChromeOptions();
		options.setBinary("/usr/bin/chromium");
		options.addArguments("--headless=new", "--no-sandbox", "--disable-gpu", "--no-first-run",
				"--disable-background-networking", "--disable-component-update", "--disable-sync");
		// Every later call must go through this returned wrapper, because it is what the report
		// wraps.
		WebDriver driver = report.eventListener(new ChromeDriver(options));
		// The relative path resolves against the working directory, so the tests expect to run
		// from the folder that holds example/form.html.
		driver.get(Paths.get("example", "form.html").toUri().toString());
		return driver;
	}

	@BeforeMethod
	public void start() {
		driver = openPage(report);
	}

	@Test
	public void greetsByName() {
		report.getAttributes("Greeting page", "Greeting", "QA team", "REQ-1");
		report.writeStep("Type Ada and click Greet", "The page says Hello, Ada!");
		driver.findElement(By.id("name")).sendKeys("Ada");
		driver.findElement(By.id("greet")).click();
		// The expected value comes first and the actual text second; the last two strings are the
		// messages shown for a pass and for a failure.
		report.verifyOutput("Hello, Ada!", driver.findElement(By.id("message")).getText(), "Greeting shown", "Wrong greeting");
	}

	@Test
	public void showsTitle() {
		report.writeStep("Open the page", "The title is Greeting");
		report.verifyOutput("Greeting", driver.getTitle(), "Title shown", "Wrong title");
	}

	@AfterMethod
	public void finish(ITestResult result) {
		report.genrateReport(result, driver);
		driver.quit();
	}
}
