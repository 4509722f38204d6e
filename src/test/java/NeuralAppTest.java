/*
 * JUnit tests that drive the real Swing window built by NeuralApp through the static components of
 * Neural, clicking buttons on the event thread and reading its labels and log text area. One
 * window is created before all the tests and shared by them, so most tests first call settings,
 * which picks the training file, rewrites every setting and clears the log. Run work happens on a
 * separate thread, so run and awaitRunThread wait for it. Any exception that thread leaves
 * uncaught is recorded and fails the next wait.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Drives the real window: its components are static, so it is built once for all tests.
public class NeuralAppTest implements NeuralInterface {
	/**
	 * The folder is created before openWindow and removed after the last test, so the CSV files
	 * written here last for the whole class.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	static NeuralApp app;
	static File xor;
	/**
	 * Set by the default handler and never reset, so once any thread dies with an exception, every
	 * later awaitRunThread fails.
	 */
	static Throwable uncaught;

	@BeforeClass
	public static void openWindow() throws Exception {
		// Installed before the window exists, so threads without their own handler report here
		// instead of only printing a stack trace.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught = e);
		// The window is built on the event thread, as Swing requires, and invokeAndWait makes sure
		// app is set before any test reads it.
		SwingUtilities.invokeAndWait(() -> app = new NeuralApp());
		// Two inputs and a target per row, with the target 1 only when the inputs differ.
		xor = write("xor.csv", "0,0,0\n0,1,1\n1,0,1\n1,1,0\n");
	}

	static File write(String name, String content) throws Exception {
		File file = new File(folder.getRoot(), name);
		Files.writeString(file.toPath(), content);
		return file;
	}

	/**
	 * doClick runs the listeners on the event thread before invokeAndWait returns; the Step tests
	 * rely on this to read the labels right after a click.
	 */
	static void click(AbstractButton button) throws Exception {
		SwingUtilities.invokeAndWait(button::doClick);
	}

	// Approves file in the chooser that Select opens, or cancels it when file is null.
	static void choose(JFileChooser chooser, AbstractButton select, File file) throws Exception {
		// Select opens a modal dialog, and that doClick does not return until the dialog closes.
		// The queued task is therefore run by the dialog's own event loop once it shows, and
		// approving or cancelling closes it. Calling those directly before doClick would leave the
		// dialog open and hang the test.
		SwingUtilities.invokeAndWait(() -> {
			SwingUtilities.invokeLater(() -> {
				if (file == null) {
					chooser.cancelSelection();
				} else {
					chooser.setSelectedFile(file);
					chooser.approveSelection();
				}
			});
			select.doClick();
		});
	}

	// Chooses the training file and fills the settings; eta 0.5, margin 0.1, Min -1, Max 1.
	static void settings(File training, String hiddenNodes, String maximumEpochs, boolean randomize) throws Exception {
		choose(Neural.trainingFileChooser, Neural.btnSelectTrainingFile, training);
		SwingUtilities.invokeAndWait(() -> {
			Neural.txtHiddenNodes.setText(hiddenNodes);
			Neural.txtMaximumEpochs.setText(maximumEpochs);
			Neural.txtEta.setText("0.5");
			Neural.txtInitialWeights.setText("0.1");
			Neural.txtMinimumInitialWeight.setText("-1");
			Neural.txtMaximumInitialWeight.setText("1");
			Neural.txtErrorMargin.setText("0.1");
			// doClick, unlike setSelected, fires the checkbox's listeners, so the screen reacts as
			// if the user had clicked.
			if (Neural.cbRandomize.isSelected() != randomize) {
				Neural.cbRandomize.doClick();
			}
			if (Neural.cbTestWith.isSelected()) {
				Neural.cbTestWith.doClick();
			}
			Neural.cbShowWeights.setSelected(true);
			Neural.cbShowPredictions.setSelected(true);
			Neural.cbShowAccuracy.setSelected(true);
			Neural.rbShowEndOfRunOnly.setSelected(true);
			// Clearing the log here means later searches and counts see only this test's output.
			Neural.btnClearAll.doClick();
		});
	}

	// Presses Run, waits for its thread to put up a message, then for the thread to end.
	static void run() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The message is cleared so that the loop below cannot mistake an earlier message for
			// this run's.
			Neural.lblErrorMessage.setText("");
			Neural.btnRun.doClick();
		});
		// The wait is capped at 60 seconds, so a run that never reports fails the test instead of
		// hanging it.
		long end = System.currentTimeMillis() + 60000;
		while (message().isEmpty()) {
			assertTrue("Run put up no message", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		// The message can appear before the thread is done, so the join is still needed.
		awaitRunThread();
	}

	// Waits for the Run thread to end and checks that it threw nothing.
	static void awaitRunThread() throws Exception {
		// The run thread is found by its class name in a stack trace. A thread that has already
		// ended is not listed and is simply skipped. Each join also gives up after 60 seconds.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (Arrays.toString(thread.getValue()).contains("Neural$RunThread")) {
				thread.getKey().join(60000);
			}
		}
		assertNull(uncaught);
	}

	static String message() {
		return Neural.lblErrorMessage.getText();
	}

	static String log() {
		return Neural.textArea.getText();
	}

	static int count(String text, String part) {
		// part is used as a regex. Limit -1 keeps trailing empty pieces, so a match at the very
		// end still counts: "a,b," split on "," gives 3 pieces, so 2.
		return text.split(part, -1).length - 1;
	}

	/**
	 * The state that a finished or refused run must leave behind.
	 */
	static void assertButtonsBack() {
		assertTrue(Neural.btnStep.isEnabled());
		assertTrue(Neural.btnRun.isEnabled());
		assertTrue(Neural.cbRandomize.isEnabled());
		assertFalse(Neural.btnStop.isEnabled());
	}

	@Test
	public void startOpensTheWindowHoldingTheScreen() {
		assertEquals(TITLE, app.getTitle());
		assertTrue(app.isShowing());
		assertTrue(app.getContentPane().getComponent(0) instanceof Neural);
	}

	@Test
	public void choosingTheTrainingFileShowsItsNameAndCancellingClearsIt() throws Exception {
		choose(Neural.trainingFileChooser, Neural.btnSelectTrainingFile, xor);
		assertEquals("xor.csv", Neural.txtTrainingFileName.getText());
		choose(Neural.trainingFileChooser, Neural.btnSelectTrainingFile, null);
		assertEquals("", Neural.txtTrainingFileName.getText());
	}

	@Test
	public void stepRunsOneEpochEachClickUpToTheMaximum() throws Exception {
		// With randomize off the starting weights are fixed, so the first epoch's result of 0
		// correct out of 4 is the same on every run.
		settings(xor, "2", "3", false);
		click(Neural.btnStep);
		assertEquals("1", Neural.lblIteration.getText());
		assertEquals("0", Neural.lblNbrCorrect.getText());
		assertEquals("4", Neural.lblNbrIncorrect.getText());
		double maximum = Double.parseDouble(Neural.lblMaximumRMSE.getText());
		double average = Double.parseDouble(Neural.lblAverageRMSE.getText());
		// The average RMSE cannot exceed the maximum, and after one epoch it is still above the
		// 0.1 error margin.
		assertTrue(0.1 < average && average <= maximum && maximum < 1);
		assertTrue(log().contains("*** Begin list of training file xor.csv ***\n0,0,0\n0,1,1\n1,0,1\n1,1,0\n"));
		assertTrue(log().contains("Training file has 4 rows and 2 input nodes."));
		// Stop stays enabled between steps because the run has not finished.
		assertTrue(Neural.btnStop.isEnabled());
		click(Neural.btnStep);
		assertEquals("2", Neural.lblIteration.getText());
		click(Neural.btnStep);
		assertEquals("3", Neural.lblIteration.getText());
		// The third step reaches the maximum of 3 epochs.
		assertEquals(FINISHED_MAX_EPOCHS_REACHED, message());
		assertButtonsBack();
	}

	@Test
	public void runWithRandomWeightsLearnsXor() throws Exception {
		settings(xor, "3", "20000", true);
		run();
		assertEquals(FINISHED_ALL_CORRECTLY_CLASSIFIED, message());
		assertEquals("4", Neural.lblNbrCorrect.getText());
		assertEquals("0", Neural.lblNbrIncorrect.getText());
		assertButtonsBack();
	}

	@Test
	public void stopEndsTheRunAndGivesTheButtonsBack() throws Exception {
		settings(xor, "2", "1000000", false);
		click(Neural.btnStep);
		// The Step before Run starts a stepped run, which Run then continues until Stop is
		// pressed.
		click(Neural.btnRun);
		while (Integer.parseInt(Neural.lblIteration.getText()) < 10) {
			Thread.sleep(10);
		}
		assertFalse(Neural.btnStep.isEnabled());
		assertFalse(Neural.btnRun.isEnabled());
		click(Neural.btnStop);
		awaitRunThread();
		assertEquals(FINISHED_PRESSED_STOP, message());
		assertButtonsBack();
	}

	@Test
	public void showWhatAndShowWhenChooseTheLogBlocks() throws Exception {
		// Show each epoch with predictions off: every epoch writes a weights block and an accuracy
		// block.
		settings(xor, "2", "2", false);
		SwingUtilities.invokeAndWait(() -> {
			Neural.rbShowEachEpoch.setSelected(true);
			Neural.cbShowPredictions.setSelected(false);
		});
		click(Neural.btnStep);
		assertTrue(log().contains("WEIGHTS FOR EPOCH 1:"));
		assertTrue(log().contains("ACCURACY FOR EPOCH 1:"));
		click(Neural.btnStep);
		assertEquals(1, count(log(), "WEIGHTS FOR EPOCH 2:"));
		assertEquals(1, count(log(), "ACCURACY FOR EPOCH 2:"));
		assertFalse(log().contains("PREDICTIONS"));

		// Back to end-of-run only with all three blocks on: epoch 1 writes nothing, and the final
		// epoch 2 writes three blocks.
		settings(xor, "2", "2", false);
		click(Neural.btnStep);
		assertFalse(log().contains("FOR EPOCH"));
		click(Neural.btnStep);
		assertEquals(1, count(log(), "WEIGHTS FOR EPOCH 2:"));
		assertEquals(1, count(log(), "PREDICTIONS FOR EPOCH 2:"));
		assertEquals(1, count(log(), "ACCURACY FOR EPOCH 2:"));
		assertEquals(3, count(log(), "FOR EPOCH"));
	}

	/**
	 * A refused start runs no epoch and gives the buttons back.
	 */
	static void assertRefused(String expected) {
		assertEquals(expected, message());
		assertEquals("0", Neural.lblIteration.getText());
		assertButtonsBack();
	}

	@Test
	public void refusedSettingsOrTrainingFileRunNoEpoch() throws Exception {
		choose(Neural.trainingFileChooser, Neural.btnSelectTrainingFile, null);
		click(Neural.btnStep);
		assertRefused(ERR_TRAINING_FILE_NOT_SELECTED);
		settings(xor, "", "5", false);
		click(Neural.btnStep);
		assertRefused(ERR_HIDDEN_NODES_MUST_BE_INTEGER);
		// The second row is one field short.
		settings(write("malformed.csv", "0,0,0\n0,1\n"), "2", "5", false);
		click(Neural.btnStep);
		assertRefused(ERR_MALFORMED_TRAINING_FILE);
		// A header row is refused because its fields are not numbers.
		settings(write("header.csv", "x,y,t\n0,0,0\n"), "2", "5", false);
		click(Neural.btnStep);
		assertRefused(ERR_MALFORMED_TRAINING_FILE);
		settings(xor, "2", "5", false);
		click(Neural.btnStep);
		assertEquals("1", Neural.lblIteration.getText());
		click(Neural.btnStop);
		// Run, not Step, because run waits both for the message and for the run thread.
		settings(write("empty.csv", ""), "2", "5", false);
		run();
		assertRefused("Training file empty.csv is empty.");
	}

	// The four rows under the last table headed by header.
	static String rows(String log, String header) {
		// Skips the header line and the two lines under it, then takes the four rows, one per xor
		// case; this relies on that table layout in the log.
		String[] lines = log.substring(log.lastIndexOf(header)).split("\n");
		return String.join("\n", Arrays.copyOfRange(lines, 3, 7));
	}

	@Test
	public void testingFileUsesTheTrainedNetworkAndRefusesAMalformedOne() throws Exception {
		settings(xor, "3", "20000", true);
		click(Neural.cbTestWith);
		choose(Neural.testingFileChooser, Neural.btnSelectTestingFile, xor);
		run();
		assertEquals(FINISHED_ALL_CORRECTLY_CLASSIFIED, message());
		String log = log();
		// The testing file is the training file, so the trained network must give the same four
		// predictions as its final epoch.
		assertEquals(rows(log, "PREDICTIONS FOR EPOCH"), rows(log, "PREDICTIONS FOR TESTING DATA SET:"));
		String accuracy = log.substring(log.indexOf("ACCURACY FOR TEST CASES USING FILE xor.csv:"));
		assertTrue(accuracy.contains("Percent correct: 100% (4 of 4)"));

		// wide.csv has an extra field in its first row, and blank.csv has an empty field.
		for (File testing : new File[] {write("wide.csv", "0,0,0,0\n0,1,1\n1,0,1\n1,1,0\n"), write("blank.csv", "0,,0\n")}) {
			choose(Neural.testingFileChooser, Neural.btnSelectTestingFile, testing);
			click(Neural.btnStep);
			click(Neural.btnStop);
			assertEquals(ERR_MALFORMED_TESTING_FILE, message());
			// The count stays at 1, from the successful run above, so a malformed testing file
			// adds no accuracy block.
			assertEquals(1, count(log(), "ACCURACY FOR TEST CASES"));
			assertButtonsBack();
		}
	}

	@Test
	public void logButtonsSelectCopyAndClearTheLog() throws Exception {
		settings(xor, "2", "1", false);
		click(Neural.btnStep);
		String log = log();
		assertTrue(log.contains("ACCURACY FOR EPOCH 1:"));
		click(Neural.btnSelectAll);
		assertEquals(log, Neural.textArea.getSelectedText());
		click(Neural.btnCopy);
		// After Copy, the system clipboard must hold exactly the whole log as text.
		assertEquals(log, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		click(Neural.btnClearAll);
		assertEquals("", log());
	}
}
