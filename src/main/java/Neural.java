/*
 * Builds a Swing panel that trains a network with one hidden layer of sigmoid nodes and one
 * sigmoid output. Training uses backpropagation on comma-separated rows read from a training file,
 * and a second file can then be scored with the trained weights. Step and Run both pass once
 * through loadIt, which checks the settings, reads the file and builds the arrays. They then
 * repeat doOneIteration until every row is within the error margin, the epoch limit is reached or
 * Stop is pressed, and finished then reports and resets the controls. Nearly all state, from the
 * widgets to the weight arrays and counters, lives in static fields, so the Run thread and every
 * instance share one set of values. Log text builds up in a buffer and reaches the text area only
 * when refreshScrollText is called.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Constants such as the ERR_ messages, number formats, GENERATOR, colors and border come from
 * NeuralInterface. The panel is its own listener for every button and for the two check boxes that
 * switch other controls on or off.
 */
public class Neural extends JPanel implements NeuralInterface, ActionListener {
  public static final long serialVersionUID = 1L;
  // STATIC VARIABLES
  static StringBuffer scrollTextBuffer;
  /**
   * Read-only log view; its whole text is replaced from scrollTextBuffer on each refresh rather
   * than appended to.
   */
  static JTextArea textArea = new JTextArea(20,50);
  static JScrollPane scrollPane = new JScrollPane(textArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );

  /**
   * File name fields show only the chosen file's name; they are not editable, so a name can only
   * arrive through a file chooser.
   */
  final static JTextField txtTrainingFileName = new JTextField(15);
  final static JTextField txtTestingFileName = new JTextField(15);
  final static JTextField txtHiddenNodes = new JTextField(4);
  final static JTextField txtMaximumEpochs = new JTextField(4);
  final static JTextField txtEta = new JTextField(4);
  final static JTextField txtInitialWeights = new JTextField(4);
  final static JTextField txtMinimumInitialWeight = new JTextField(4);
  final static JTextField txtMaximumInitialWeight = new JTextField(4);
  final static JTextField txtErrorMargin = new JTextField(4);

  /**
   * Separate choosers, so each keeps its own current directory between openings.
   */
  final static JFileChooser trainingFileChooser = new JFileChooser();
  final static JFileChooser testingFileChooser = new JFileChooser();

  final static JButton btnSelectTrainingFile = new JButton("Select");
  final static JButton btnSelectTestingFile = new JButton("Select");
  final static JButton btnSelectAll = new JButton("Select All");
  final static JButton btnCopy = new JButton("Copy");
  final static JButton btnClearAll = new JButton("Clear All");
  final static JButton btnStep = new JButton("Step");
  final static JButton btnRun = new JButton("Run");
  final static JButton btnStop = new JButton("Stop");

  /**
   * Result labels are rewritten by updateResults after each epoch and when loadIt resets the
   * counters.
   */
  final static JLabel lblIteration = new JLabel();
  final static JLabel lblNbrCorrect = new JLabel();
  final static JLabel lblPctCorrect = new JLabel();
  final static JLabel lblNbrIncorrect = new JLabel();
  final static JLabel lblPctIncorrect = new JLabel();
  final static JLabel lblMaximumRMSE = new JLabel();
  final static JLabel lblAverageRMSE = new JLabel();

  /**
   * Chooses random initial weights between Min and Max instead of one fixed weight. It is disabled
   * while training so that loadArrays reads the same choice that checkSettings validated.
   */
  final static JCheckBox cbRandomize = new JCheckBox();
  final static JCheckBox cbShowWeights = new JCheckBox();
  final static JCheckBox cbShowAccuracy = new JCheckBox();
  final static JCheckBox cbShowPredictions = new JCheckBox();

  /**
   * The group makes the two "show when" options mutually exclusive.
   */
  final static ButtonGroup rbgShowWhen = new ButtonGroup();
  final static JRadioButton rbShowEachEpoch = new JRadioButton();
  final static JRadioButton rbShowEndOfRunOnly = new JRadioButton();

  final static JCheckBox cbTestWith = new JCheckBox();
  final static JLabel lblError = new JLabel("");
  final static JLabel lblErrorMessage = new JLabel("");

  /**
   * Raw lines of the two files, kept unparsed until loadArrays or loadTestCasesToArray tokenizes
   * them.
   */
  static ArrayList<String> trainingData = null;
  static ArrayList<String> testingData = null;
  static String message = "";
  /**
   * Row counts; besides sizing arrays they are the denominators for percentages and average error.
   */
  static int trainingInputRows = 0;
  static int testingInputRows = 0;
  /**
   * inputNodes is the comma count of a line, since the last field of each line is the target. The
   * dim values add a slot at index 0 for a bias value of -1, e.g. 2 inputs give dimInputNodes 3.
   */
  static int inputNodes = 0;
  static int dimInputNodes = 0;
  static int hiddenNodes = 0;
  static int dimHiddenNodes = 0;
  /**
   * Compared with iteration by equality after each epoch, so training stops on the epoch whose
   * count equals it.
   */
  static int maximumEpochs = 0;
  static double eta = 0;
  static double initialWeights = 0;
  static double minimumInitialWeight = 0;
  static double maximumInitialWeight = 0;
  /**
   * A row counts as correct when the absolute difference between its target and output is at most
   * this value.
   */
  static double errorMargin = 0;
  /**
   * Epochs completed since the last successful loadIt.
   */
  static int iteration = 0;
  static double actualResult = 0;
  static double predictedResult = 0;
  static int nbrTrainingCorrect = 0;
  static double pctTrainingCorrect = 0;
  static int nbrTrainingIncorrect = 0;
  static double pctTrainingIncorrect = 0;
  static int nbrTestingCorrect = 0;
  static double pctTestingCorrect = 0;
  static int nbrTestingIncorrect = 0;
  static double pctTestingIncorrect = 0;
  /**
   * The maximum holds the largest per-row absolute difference between target and output in the
   * last epoch; the average holds the mean of those differences.
   */
  static double trainingMaximumRMSE = 0;
  static double trainingAverageRMSE = 0;
  static double trainingSumRMSEAllIterations = 0;
  static double testingMaximumRMSE = 0;
  static double testingAverageRMSE = 0;
  static double testingSumRMSEAllIterations = 0;

  /**
   * Instance fields, unlike the rest. They are null until a file is chosen and are set back to
   * null when a chooser is cancelled.
   */
  private File trainingFile;
  private File testingFile;
  static boolean finished = true;
  /**
   * True from the first Step until finished runs. It tells stepIt and runIt that the arrays are
   * already loaded and must be kept rather than reloaded.
   */
  static boolean stepping = false;
  static boolean executing = false;

  /**
   * Rows of train_x_val hold -1 at index 0 as a bias, then the inputs. x_wt[input][hidden] holds
   * input-to-hidden weights, whose column 0 is never read by the forward passes. train_h_val[0] is
   * the hidden bias of -1, and h_wt holds hidden-to-output weights.
   */
  static double[][] train_x_val = null;
  static double[][] test_x_val = null;
  static double[][] x_wt = null;
  static double[] train_h_val = null;
  /**
   * Test activations have their own scratch array, so classifying test rows leaves the training
   * activations alone.
   */
  static double[] test_h_val = null;
  static double[] h_wt = null;
  /**
   * Targets and outputs, one per row; outputs are overwritten by every forward pass.
   */
  static double[] train_t = null;
  static double[] test_t = null;
  static double[] train_o = null;
  static double[] test_o = null;

  /**
   * The Run thread loops while this is false. finished sets it true, possibly from the event
   * thread when Stop is pressed, and volatile makes that write visible to the looping thread.
   */
  static volatile boolean done = true;

  /**
   * Shows the training percent correct, hence the 0 to 100 range set in the constructor.
   */
  static JProgressBar progressBar = null;

  // CONSTRUCTOR
  public Neural(Object owner) {
    // The name fields are not editable but stay enabled, so their text is not shown greyed out.
    txtTrainingFileName.setEditable(false);
    txtTrainingFileName.setEnabled(true);
    txtTestingFileName.setEditable(false);
    txtTestingFileName.setEnabled(true);

    // Stays disabled until the "Test with" box is checked.
    btnSelectTestingFile.setEnabled(false);

    textArea.setEditable(false);
    textArea.setEnabled(true);
    textArea.setFont(new Font("Courier New", Font.BOLD, 11));
    textArea.setSelectionColor(Color.cyan);

    // All three kinds of detail start switched on, and by default they are shown only at the end
    // of a run.
    cbShowWeights.setSelected(true);
    cbShowPredictions.setSelected(true);
    cbShowAccuracy.setSelected(true);

    rbgShowWhen.add(rbShowEachEpoch);
    rbgShowWhen.add(rbShowEndOfRunOnly);
    rbShowEndOfRunOnly.setSelected(true);

    // Stop is only enabled once a step or run has started.
    btnStop.setEnabled(false);

    progressBar = new JProgressBar(0,100);

    progressBar.setValue(0);
    progressBar.setStringPainted(true);

    lblErrorMessage.setForeground(Color.RED);

    this.setBackground(COLOR_BACKGROUND);
    this.setLayout(new FlowLayout(FlowLayout.CENTER));

    // buildScreen does all the layout; this panel just centres the result.
    JPanel screen = buildScreen();
    this.add(screen);

    this.setVisible(true);
  }

  /**
   * Assembles the settings column, the results and log column, the header and the footer, and
   * registers this panel as listener on the static buttons. Calling it a second time would
   * register the listeners again, so each click would then be handled twice.
   */
  public JPanel buildScreen() {
    JPanel screen = new JPanel();
    screen.setLayout(new BorderLayout());
    screen.setBorder(THICK_BLACK_BORDER);

    JPanel topPanel = new JPanel();
    topPanel.setLayout(new FlowLayout());
    topPanel.add(new JLabel(HEADER));

    JPanel leftPanel = new JPanel();
    leftPanel.setLayout(new BorderLayout());

    JPanel leftTopPanel = new JPanel();
    leftTopPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
    leftTopPanel.add(new JLabel("SETTINGS"));
    leftPanel.add(leftTopPanel, BorderLayout.NORTH);

    JPanel leftCenterPanel = new JPanel();
    // Ten rows, matching leftRow1 through leftRow10 added below.
    leftCenterPanel.setLayout(new GridLayout(10,1)); // <========== ROWS

    JPanel leftRow1 = new JPanel();
    leftRow1.setLayout(new FlowLayout(FlowLayout.LEFT));
    leftRow1.add(new JLabel("Training file:"));
    leftRow1.add(txtTrainingFileName);
    btnSelectTrainingFile.addActionListener(this);
    leftRow1.add(btnSelectTrainingFile);
    leftRow1.add(new JLabel("   "));

    JPanel leftRow2 = new JPanel();
    leftRow2.setLayout(new FlowLayout(FlowLayout.LEFT));
    leftRow2.add(new JLabel("Hidden nodes:"));
    leftRow2.add(txtHiddenNodes);
    // Clicking the field clears the error message only when that message is this field's own, so
    // other errors stay visible. mouseReleased forwards here so a press-and-drag also clears it.
    txtHiddenNodes.addMouseListener(new MouseAdapter(){
      public void mouseReleased(MouseEvent e) {
        mouseClicked(e);
      }
      public void mouseClicked(MouseEvent e) {
        if (lblErrorMessage.getText()==ERR_HIDDEN_NODES_MUST_BE_INTEGER) {
          lblErrorMessage.setText("");
        }
      }
    });

    JPanel leftRow3 = new JPanel();
    leftRow3.setLayout(new FlowLayout(FlowLayout.LEFT));
    leftRow3.add(new JLabel("Maximum epochs (iterations):"));
    leftRow3.add(txtMaximumEpochs);
    txtMaximumEpochs.addMouseListener(new MouseAdapter(){
      public void mouseReleased(MouseEvent e) {
        mouseClicked(e);
      }
      public void mouseClicked(MouseEvent e) {
        if (lblErrorMessage.getText()==ERR_MAX_EPOCHS_MUST_BE_INTEGER) {
          lblErrorMessage.setText("");
        }
      }
    });

    JPanel leftRow4 = new JPanel();
    leftRow4.setLayout(new FlowLayout(FlowLayout.LEFT));
    leftRow4.add(new JLabel("Eta (learning rate):"));
    leftRow4.add(txtEta);
    txtEta.addMouseListener(new MouseAdapter(){
      public void mouseReleased(MouseEvent e) {
        mouseClicked(e);
      }
      public void mouseClicked(MouseEvent e) {
        if (lblErrorMessage.getText()==ERR_ETA_MUST_BE_NUMERIC) {
          lblErrorMessage.setText("");
        }
      }
    });

    JPanel leftRow5 = new JPanel();
    leftRow5.setLayout(new FlowLayout(FlowLayout.LEFT));
    // The Min and Max fields start disabled to match the unchecked box; checkRandomize switches
    // them on.
    leftRow5.add(cbRandomize);
    cbRandomize.addActionListener(this);
    leftRow5.add(new JLabel("Randomize"));
    leftRow5.add(new JLabel("   Min:"));
    leftRow5.add(txtMinimumInitialWeight);
    leftRow5.add(new JLabel("   Max:"));
    leftRow5.add(txtMaximumInitialWeight);
    txtMinimumInitialWeight.setEnabled(false);
    txtMinimumInitialWeight.setEditable(false);
    txtMaximumInitialWeight.setEnabled(false);
    txtMaximumInitialWeight.setEditable(false);

    JPanel leftRow6 = new JPanel();
    leftRow6.setLayout(new FlowLayout(FlowLayout.LEFT));
    leftRow6.add(new JLabel("Initial weight (all nodes):"));
    leftRow6.add(txtInitialWeights);

    JPanel leftRow7 = new JPanel();
    leftRow7.setLayout(new FlowLayout(FlowLayout.LEFT));
    leftRow7.add(new JLabel("Error margin:"));
    leftRow7.add(txtErrorMargin);
    txtErrorMargin.addMouseListener(new MouseAdapter(){
      public void mouseReleased(MouseEvent e) {
        mouseClicked(e);
      }
      public void mouseClicked(MouseEvent e) {
        if (lblErrorMessage.getText()==ERR_MARGIN_MUST_BE_NUMERIC) {
          lblErrorMessage.setText("");
        }
      }
    });

    JPanel leftRow8 = new JPanel();
    leftRow8.setLayout(new FlowLayout(FlowLayout.LEFT));
    leftRow8.add(new JLabel("Show what:  "));
    leftRow8.add(cbShowWeights);
    leftRow8.add(new JLabel("weights  "));
    leftRow8.add(cbShowPredictions);
    leftRow8.add(new JLabel("predictions  "));
    leftRow8.add(cbShowAccuracy);
    leftRow8.add(new JLabel("accuracy"));
    leftRow8.add(new JLabel("<html>&nbsp;&nbsp;</html>"));

    JPanel leftRow9 = new JPanel();
    leftRow9.setLayout(new FlowLayout(FlowLayout.LEFT));
    leftRow9.add(new JLabel("Show when:  "));
    leftRow9.add(rbShowEachEpoch);
    leftRow9.add(new JLabel("after each epoch  "));
    leftRow9.add(rbShowEndOfRunOnly);
    leftRow9.add(new JLabel("end of run only"));

    JPanel leftRow10 = new JPanel();
    leftRow10.setLayout(new FlowLayout(FlowLayout.LEFT));
    // Checking this box enables the testing file button.
    leftRow10.add(cbTestWith);
    cbTestWith.addActionListener(this);
    leftRow10.add(new JLabel("Test with:"));
    leftRow10.add(txtTestingFileName);
    btnSelectTestingFile.addActionListener(this);
    leftRow10.add(btnSelectTestingFile);

    leftCenterPanel.add(leftRow1);
    leftCenterPanel.add(leftRow2);
    leftCenterPanel.add(leftRow3);
    leftCenterPanel.add(leftRow4);
    leftCenterPanel.add(leftRow5);
    leftCenterPanel.add(leftRow6);
    leftCenterPanel.add(leftRow7);
    leftCenterPanel.add(leftRow8);
    leftCenterPanel.add(leftRow9);
    leftCenterPanel.add(leftRow10);

    JPanel leftBottomPanel = new JPanel();
    // Two rows: the red error message above the Step, Run and Stop buttons.
    leftBottomPanel.setLayout(new GridLayout(2,1)); // <========== ROWS

    JPanel leftBottomPanelRow1 = new JPanel();
    leftBottomPanelRow1.setLayout(new FlowLayout(FlowLayout.CENTER));
    leftBottomPanelRow1.add(lblErrorMessage);
    leftBottomPanel.add(leftBottomPanelRow1);

    JPanel leftBottomPanelRow2 = new JPanel();
    leftBottomPanelRow2.setLayout(new FlowLayout(FlowLayout.CENTER));
    leftBottomPanelRow2.add(btnStep);
    leftBottomPanelRow2.add(btnRun);
    leftBottomPanelRow2.add(btnStop);
    btnStep.addActionListener(this);
    btnRun.addActionListener(this);
    btnStop.addActionListener(this);
    leftBottomPanel.add(leftBottomPanelRow2);

    leftPanel.add(leftCenterPanel, BorderLayout.CENTER);
    leftPanel.add(leftBottomPanel, BorderLayout.SOUTH);

    JPanel rightPanel = new JPanel();
    rightPanel.setLayout(new BorderLayout());

    JPanel rightTopPanel = new JPanel();
    rightTopPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
    rightTopPanel.add(new JLabel("RESULTS"));
    rightPanel.add(rightTopPanel, BorderLayout.NORTH);

    JPanel rightMiddlePanel = new JPanel();
    rightMiddlePanel.setLayout(new BorderLayout());

    JPanel resultsPanel = new JPanel();
    resultsPanel.setLayout(new GridLayout(5,1)); // <========== ROWS

    JPanel resultsPanelRow1 = new JPanel();
    resultsPanelRow1.setLayout(new FlowLayout(FlowLayout.LEFT));
    resultsPanelRow1.add(new JLabel("Iteration = "));
    resultsPanelRow1.add(lblIteration);
    resultsPanel.add(resultsPanelRow1);

    JPanel resultsPanelRow2 = new JPanel();
    resultsPanelRow2.setLayout(new GridLayout(1,2)); // <========== COLUMNS

    JPanel resultsPanelRow2Left = new JPanel();
    resultsPanelRow2Left.setLayout(new FlowLayout(FlowLayout.LEFT));
    resultsPanelRow2Left.add(new JLabel("Number correct = "));
    resultsPanelRow2Left.add(lblNbrCorrect);
    resultsPanelRow2.add(resultsPanelRow2Left);

    JPanel resultsPanelRow2Right = new JPanel();
    resultsPanelRow2Right.setLayout(new FlowLayout(FlowLayout.LEFT));
    resultsPanelRow2Right.add(progressBar);
    resultsPanelRow2.add(resultsPanelRow2Right);

    resultsPanel.add(resultsPanelRow2);

    JPanel resultsPanelRow3 = new JPanel();
    resultsPanelRow3.setLayout(new GridLayout(1,2)); // <========== COLUMNS

    JPanel resultsPanelRow3Left = new JPanel();
    resultsPanelRow3Left.setLayout(new FlowLayout(FlowLayout.LEFT));
    resultsPanelRow3Left.add(new JLabel("Number incorrect = "));
    resultsPanelRow3Left.add(lblNbrIncorrect);
    resultsPanelRow3.add(resultsPanelRow3Left);

    resultsPanel.add(resultsPanelRow3);

    JPanel resultsPanelRow4 = new JPanel();
    resultsPanelRow4.setLayout(new GridLayout(1,2)); // <========== COLUMNS

    JPanel resultsPanelRow4Left = new JPanel();
    resultsPanelRow4Left.setLayout(new FlowLayout(FlowLayout.LEFT));
    resultsPanelRow4Left.add(new JLabel("Maximum RMSE = "));
    resultsPanelRow4Left.add(lblMaximumRMSE);
    resultsPanelRow4.add(resultsPanelRow4Left);

    JPanel resultsPanelRow4Right = new JPanel();
    resultsPanelRow4Right.setLayout(new FlowLayout(FlowLayout.LEFT));
    resultsPanelRow4Right.add(new JLabel("Average RMSE = "));
    resultsPanelRow4Right.add(lblAverageRMSE);
    resultsPanelRow4.add(resultsPanelRow4Right);

    resultsPanel.add(resultsPanelRow4);

    rightMiddlePanel.add(resultsPanel, BorderLayout.NORTH);

    JPanel logPanel = new JPanel();
    logPanel.setLayout(new BorderLayout());

    JPanel logPanelHeader = new JPanel();
    logPanelHeader.setLayout(new FlowLayout(FlowLayout.CENTER));
    logPanelHeader.add(new JLabel("LOG"));
    logPanel.add(logPanelHeader, BorderLayout.NORTH);

    // The buffer is created here, so appendToScrollText would throw a NullPointerException before
    // the first panel is built.
    scrollTextBuffer = new StringBuffer();
    textArea.setText(scrollTextBuffer.toString());
    Dimension size = new Dimension(200,150);
    scrollPane.setPreferredSize(size);
    scrollPane.setSize(size);
    logPanel.add(scrollPane, BorderLayout.CENTER);

    rightMiddlePanel.add(logPanel, BorderLayout.CENTER);

    JPanel rightBottomPanel = new JPanel();
    rightBottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
    rightBottomPanel.add(btnSelectAll);
    btnSelectAll.addActionListener(this);
    rightBottomPanel.add(btnCopy);
    btnCopy.addActionListener(this);
    rightBottomPanel.add(btnClearAll);
    btnClearAll.addActionListener(this);

    rightPanel.add(rightMiddlePanel, BorderLayout.CENTER);
    rightPanel.add(rightBottomPanel, BorderLayout.SOUTH);

    JPanel centerPanel = new JPanel();
    centerPanel.setLayout(new GridLayout(1,2)); // <========== COLUMNS
    centerPanel.add(leftPanel);
    centerPanel.add(rightPanel);

    JPanel westPanel = new JPanel();
    westPanel.add(new JLabel("  "));

    JPanel eastPanel = new JPanel();
    eastPanel.add(new JLabel("  "));

    JPanel bottomPanel = new JPanel();
    bottomPanel.setLayout(new FlowLayout());
    bottomPanel.add(new JLabel("<html>Copyright &copy; 2011 by Jane Sample</html>"));

    screen.add(topPanel,BorderLayout.NORTH);
    screen.add(centerPanel,BorderLayout.CENTER);
    screen.add(westPanel,BorderLayout.WEST);
    screen.add(eastPanel,BorderLayout.EAST);
    screen.add(bottomPanel,BorderLayout.SOUTH);

    return screen;
  }

  // EVENT HANDLERS
  @Override
  public void actionPerformed(ActionEvent e) {
    // Dispatch compares the event source by identity with each static control.
    Object source = e.getSource();
    if (source == btnSelectTrainingFile) {
      openTrainingFile();
    } else if (source == btnSelectTestingFile) {
      openTestingFile();
    } else if (source == btnClearAll) {
      // Replaces the buffer, discarding all log text as well as clearing the view.
      scrollTextBuffer = new StringBuffer();
      textArea.setText(scrollTextBuffer.toString());
    } else if (source == btnSelectAll) {
      textArea.selectAll();
      btnSelectAll.transferFocusBackward();
    } else if (source == btnCopy) {
      textArea.copy();
    } else if (source == btnStep) {
      stepIt();
    } else if (source == btnRun) {
      // Run trains on a new thread so runIt's loop does not hold the event thread, which stays
      // free to handle Stop and set done.
      Runnable runnable = new RunThread();
      Thread thread = new Thread(runnable);
      thread.start();
    } else if (source == btnStop) {
      stopIt();
    } else if (source == cbRandomize) {
      checkRandomize();
    } else if (source == cbTestWith) {
      // Unchecking leaves testingFile as it is, but finished only scores the test file while the
      // box is checked.
      if (cbTestWith.isSelected()) {
        btnSelectTestingFile.setEnabled(true);
      } else {
        btnSelectTestingFile.setEnabled(false);
      }
    }
  }

  /**
   * Keeps exactly one weight option editable: Min and Max when randomizing, otherwise the single
   * initial weight.
   */
  public void checkRandomize() {
    if (cbRandomize.isSelected()) {
      txtMinimumInitialWeight.setEnabled(true);
      txtMinimumInitialWeight.setEditable(true);
      txtMaximumInitialWeight.setEnabled(true);
      txtMaximumInitialWeight.setEditable(true);
      txtInitialWeights.setEnabled(false);
      txtInitialWeights.setEditable(false);
    } else {
      txtMinimumInitialWeight.setEnabled(false);
      txtMinimumInitialWeight.setEditable(false);
      txtMaximumInitialWeight.setEnabled(false);
      txtMaximumInitialWeight.setEditable(false);
      txtInitialWeights.setEnabled(true);
      txtInitialWeights.setEditable(true);
    }
  }

  /**
   * The first Step loads settings and data, and a failed load returns with stepping still false,
   * so the next Step tries again. Each later Step runs one more epoch on the current weights.
   */
  public void stepIt() {
    if (!stepping) {
      if (!loadIt()) {
        return;
      }
      cbRandomize.setEnabled(false);
      btnStop.setEnabled(true);
      stepping = true;
    }
    doOneIteration();
    // Checking all-correct first means an epoch that both reaches the limit and classifies every
    // row reports all correct. If maximumEpochs is 0 or negative, iteration never equals it and
    // only all-correct or Stop ends training.
    if (nbrTrainingCorrect==trainingInputRows) {
      finished(FINISHED_ALL_CORRECTLY_CLASSIFIED);
    } else if (iteration==maximumEpochs) {
      finished(FINISHED_MAX_EPOCHS_REACHED);
    }
  }

  /**
   * Runs on the Run thread. After some Steps it continues from the current weights and epoch count
   * without reloading.
   */
  public void runIt() {
    if (!stepping) {
      if (!loadIt()) {
        return;
      }
    }
    cbRandomize.setEnabled(false);
    btnStep.setEnabled(false);
    btnRun.setEnabled(false);
    btnStop.setEnabled(true);
    stepping = false;
    // Cleared before the loop; only finished sets it true again. Stop pressed mid-epoch therefore
    // ends the loop after that epoch completes.
    done = false;
    while (!done) {
      doOneIteration();
      if (nbrTrainingCorrect==trainingInputRows) {
        finished(FINISHED_ALL_CORRECTLY_CLASSIFIED);
      } else if (iteration==maximumEpochs) {
        finished(FINISHED_MAX_EPOCHS_REACHED);
      }
    }
  }

  /**
   * Takes totalLength minus s.length() leading characters from STRING_OF_TWENTY_BLANKS, e.g.
   * padLeft("7", 4) yields three of them then "7". If s is longer than totalLength, or totalLength
   * exceeds the constant's length, substring throws.
   */
  public String padLeft(String s, int totalLength) {
    return STRING_OF_TWENTY_BLANKS.substring(0, totalLength-s.length()) + s;
  }

  /**
   * Goes through the same finished path, so end-of-run details and test scoring still happen after
   * Stop.
   */
  public void stopIt() {
    finished(FINISHED_PRESSED_STOP);
  }

  /**
   * Needs training to have run first, because parsing and classification use dimInputNodes,
   * dimHiddenNodes and the current weights from training.
   */
  public void doTestFile() {
    if (!loadTestFile()) {
      return;
    }
    try {
      loadTestCasesToArray();
    } catch (NumberFormatException | NoSuchElementException e) {
      lblErrorMessage.setText(ERR_MALFORMED_TESTING_FILE);
      appendToScrollText(ERR_MALFORMED_TESTING_FILE);
      return;
    }
    classifyTestCases();
    showPredictedValuesForTesting();
    showTestingAccuracy();
    refreshScrollText();
  }
  /**
   * testingInputRows is non-zero here because loadTestFile rejects an empty file.
   */
  private void showTestingAccuracy() {
    appendToScrollText("\nACCURACY FOR TEST CASES USING FILE " + testingFile.getName() + ":");
    appendToScrollText("Maximum RMSE:    " + fourDigits.format(testingMaximumRMSE));
    appendToScrollText("Average RMSE:    " + fourDigits.format(testingAverageRMSE));
    appendToScrollText("Percent correct: " + zeroDigits.format(100.0*nbrTestingCorrect/testingInputRows)
        + "%" + " (" + nbrTestingCorrect + " of " + (nbrTestingCorrect + nbrTestingIncorrect) + ")");
  }
  /**
   * Same forward pass as goForwardInThisRow but on the test arrays. The hidden loop starts at 1 so
   * index 0 keeps its bias of -1, while the output sum starts at 0 to include it. For example, all
   * weights 0 give a dot product of 0 and a sigmoid of 0.5.
   */
  public void classifyThisTestCase(int row) {
    // Set hidden node activation values
    for (int hNode = 1; hNode < dimHiddenNodes; hNode++) {
      double dotProduct = 0.0;
      for (int xNode = 0; xNode < dimInputNodes; xNode++) {
        dotProduct += test_x_val[row][xNode] * x_wt[xNode][hNode];
      }
      test_h_val[hNode] = 1.0 / (1.0 + Math.exp(-dotProduct));
    }
    // Calculate the output o
    double dotProduct = 0.0;
    for (int hNode = 0; hNode < dimHiddenNodes; hNode++) {
      dotProduct += test_h_val[hNode] * h_wt[hNode];
    }
    test_o[row] = 1.0 / (1.0 + Math.exp(-dotProduct));
  }

  /**
   * Classifies every row first, then tallies. For example, with target 1, output 0.93 and margin
   * 0.1, the difference 0.07 counts as correct.
   */
  public void classifyTestCases() {
    for (int row = 0; row < testingInputRows; row++) {
      classifyThisTestCase(row);
    }

    double SSE = 0;
    nbrTestingCorrect = 0;
    nbrTestingIncorrect = 0;
    testingMaximumRMSE = 0;
    for (int row=0; row<testingInputRows; row++) {
      double RMSE = Math.abs(test_t[row] - test_o[row]);
      testingMaximumRMSE = Math.max(RMSE, testingMaximumRMSE);
      SSE = SSE + RMSE;
      if (RMSE <= errorMargin) {
        nbrTestingCorrect++;
      } else {
        nbrTestingIncorrect++;
      }
    }
    testingAverageRMSE = SSE / testingInputRows;
  }
  /**
   * Each line needs inputNodes numbers followed by the target. StringTokenizer skips empty fields,
   * so "1,,0" passes the comma check but runs out of tokens and throws NoSuchElementException.
   */
  public void loadTestCasesToArray() {
    testingInputRows = testingData.size();
    test_x_val = new double[testingInputRows][dimInputNodes];
    test_h_val = new double[dimHiddenNodes];
    test_t = new double[testingInputRows];
    test_o = new double[testingInputRows];

    // Hidden bias for the test pass; classifyThisTestCase never overwrites index 0.
    test_h_val[0] = -1; // Bias
    for (int i=0;i<testingInputRows;i++) {
      String s = testingData.get(i);
      test_x_val[i][0] = -1.0; // Bias
      StringTokenizer tokens = new StringTokenizer(s,",");

      for (int j=1; j<dimInputNodes; j++) {
        test_x_val[i][j] = Double.parseDouble(tokens.nextToken());
      }
      test_t[i] = Double.parseDouble(tokens.nextToken());
      test_o[i] = 0;
    }
  }

  /**
   * Reads every line, then requires each to have as many commas as the training file's first line,
   * so the same input layer fits. Resets the test counts. It returns false with a message for an
   * empty file, a mismatched line or an IOException.
   */
  public boolean loadTestFile() {
    testingData = new ArrayList<String>();

    nbrTestingCorrect = 0;
    nbrTestingIncorrect = 0;
    try {
      FileInputStream fis = new FileInputStream(testingFile);
      InputStreamReader isr = new InputStreamReader(fis);
      BufferedReader br = new BufferedReader(isr);
      String dataline = "";

      while ( (dataline=br.readLine()) != null ) {
        testingData.add(dataline);
      }
      br.close();
      // An empty file is rejected here, which also keeps testingInputRows from being 0 later.
      if (testingData.size()==0) {
        lblErrorMessage.setText("Testing file " + testingFile.getName() + " is empty.");
        return false;
      } else {
        for (int i=0; i<testingData.size(); i++) {
          if (howManyCommas(testingData.get(i)) != inputNodes) {
            lblErrorMessage.setText(ERR_MALFORMED_TESTING_FILE);
            appendToScrollText(ERR_MALFORMED_TESTING_FILE);
            return false;
          }
        }
      }
    } catch (IOException e) {
      lblErrorMessage.setText("IO Exception reading testing file.");
      return false;
    }

    refreshScrollText();
    return true;
  }

  /**
   * Order: show the reason, print end-of-run details, score the test file, then clear done and
   * stepping and re-enable the controls. It is called from the event thread by Step and Stop, and
   * from the Run thread.
   */
  public void finished(String why) {
    lblErrorMessage.setText(why);
    if (rbShowEndOfRunOnly.isSelected()) {
      showDetails();
    }
    // With the box checked but no file chosen, testing is skipped silently.
    if (cbTestWith.isSelected() && testingFile != null) {
      doTestFile();
    }
    done = true;
    stepping = false;
    cbRandomize.setEnabled(true);
    btnStep.setEnabled(true);
    btnRun.setEnabled(true);
    btnStop.setEnabled(false);
  }

  /**
   * Guards zero rows before dividing. The progress bar gets the percent truncated, e.g. 66.7
   * becomes 66.
   */
  public void updateResults() {
    lblIteration.setText("" + iteration);
    lblNbrCorrect.setText("" + nbrTrainingCorrect);
    if (trainingInputRows == 0) {
      pctTrainingCorrect = 0;
    } else {
      pctTrainingCorrect = 100.0*nbrTrainingCorrect/trainingInputRows;
    }
    progressBar.setValue((int) pctTrainingCorrect);
    lblPctCorrect.setText(zeroDigits.format(pctTrainingCorrect) + "%");
    lblNbrIncorrect.setText("" + nbrTrainingIncorrect);
    if (trainingInputRows == 0) {
      pctTrainingIncorrect = 0;
    } else {
      pctTrainingIncorrect = 100.0*nbrTrainingIncorrect/trainingInputRows;
    }
    lblPctIncorrect.setText(zeroDigits.format(pctTrainingIncorrect) + "%");
    lblMaximumRMSE.setText(fourDigits.format(trainingMaximumRMSE));
    lblAverageRMSE.setText(fourDigits.format(trainingAverageRMSE));
  }

  /**
   * Online learning: each row is run forward and its weights adjusted at once, so later rows see
   * weights changed by earlier ones. The second loop then recomputes every output with the epoch's
   * final weights, so the counts reflect the weights at the end of the epoch.
   */
  public void doOneIteration() {
    iteration++;

    // BEGIN LOOP 1 (REPEAT ANALYSIS, ADJUST WEIGHTS; NO PRINTING)
    for (int row=0; row<trainingInputRows; row++) {
      goForwardInThisRow(row);
      goBackwardInThisRow(row);
    }
    // END LOOP 1 (REPEAT ANALYSIS, ADJUST WEIGHTS; NO PRINTING)

    // BEGIN LOOP 2 (REPEAT ANALYSIS FOR THIS ITERATION)
    for (int row=0; row<trainingInputRows; row++) {
      goForwardInThisRow(row);
    }
    // END LOOP 2 (REPEAT ANALYSIS)

    double SSE = 0;
    nbrTrainingCorrect = 0;
    nbrTrainingIncorrect = 0;
    trainingMaximumRMSE = 0;
    for (int row=0; row<trainingInputRows; row++) {
      double RMSE = Math.abs(train_t[row] - train_o[row]);
      trainingMaximumRMSE = Math.max(RMSE, trainingMaximumRMSE);
      SSE = SSE + RMSE;
      if (RMSE <= errorMargin) {
        nbrTrainingCorrect++;
      } else {
        nbrTrainingIncorrect++;
      }
    }
    // trainingInputRows is non-zero because loadIt rejects an empty file.
    trainingAverageRMSE = SSE / trainingInputRows;

    updateResults();

    if (rbShowEachEpoch.isSelected()) {
      showDetails();
    }
  }

  /**
   * Prints only the sections whose boxes are checked, then refreshes the view once.
   */
  public void showDetails() {
      if (cbShowWeights.isSelected()) {
        showWeights();
      }
      if (cbShowPredictions.isSelected()) {
        showPredictedValuesForTraining();
      }
      if (cbShowAccuracy.isSelected()) {
        showTrainingAccuracy();
      }
      refreshScrollText();
  }

  /**
   * Input-to-hidden rows start at hidden index 1 because column 0 of x_wt is never used.
   * Hidden-to-output rows include index 0, the bias weight.
   */
  public void showWeights() {
    appendToScrollText("\nWEIGHTS FOR EPOCH " + iteration + ":");
    appendToScrollText("From Node   To Node     Weight  ");
    appendToScrollText("---------  ---------  ----------");
    // Input to hidden nodes
    for (int i = 0; i < dimInputNodes; i++) {
      for (int j = 1; j < dimHiddenNodes; j++) {
        String s = "  x(" + padLeft(zeroDigits.format(i),2) + ")      h("
            + padLeft(zeroDigits.format(j),2) + ")" + padLeft(sixDigits.format(x_wt[i][j]), 14);
        appendToScrollText(s);
      }
    }

    // Hidden nodes to output node
    for (int i = 0; i < dimHiddenNodes; i++) {
      String s = "  h(" + padLeft(zeroDigits.format(i),2) + ")      o( 1)"
          + padLeft(sixDigits.format(h_wt[i]), 14);
      appendToScrollText(s);
    }
  }
  /**
   * Row numbers are printed 1-based, and '*' marks a row within the error margin.
   */
  private void showPredictedValuesForTraining() {
    appendToScrollText("\nPREDICTIONS FOR EPOCH " + iteration + ":");
    appendToScrollText("Row    Expected     Actual       Error    OK?");
    appendToScrollText("----  ----------  ----------  ----------  ---");
    for (int row=0; row<trainingInputRows; row++) {
      double RMSE = Math.abs(train_t[row] - train_o[row]);
      char correct = RMSE <= errorMargin ? '*' : ' ';
      appendToScrollText(padLeft(zeroDigits.format(row+1),4)
          + padLeft(sixDigits.format(train_t[row]), 12)
          + padLeft(sixDigits.format(train_o[row]), 12)
          + padLeft(sixDigits.format(RMSE), 12)
          + "   " + correct);
    }
  }
  private void showPredictedValuesForTesting() {
    appendToScrollText("\nPREDICTIONS FOR TESTING DATA SET:");
    appendToScrollText("Row    Expected     Actual       Error    OK?");
    appendToScrollText("----  ----------  ----------  ----------  ---");
    for (int row=0; row<testingInputRows; row++) {
      double RMSE = Math.abs(test_t[row] - test_o[row]);
      char correct = RMSE <= errorMargin ? '*' : ' ';
      appendToScrollText(padLeft(zeroDigits.format(row+1),4)
          + padLeft(sixDigits.format(test_t[row]), 12)
          + padLeft(sixDigits.format(test_o[row]), 12)
          + padLeft(sixDigits.format(RMSE), 12)
          + "   " + correct);
    }
  }
  private void showTrainingAccuracy() {
    appendToScrollText("\nACCURACY FOR EPOCH " + iteration + ":");
    appendToScrollText("Maximum RMSE:    " + fourDigits.format(trainingMaximumRMSE));
    appendToScrollText("Average RMSE:    " + fourDigits.format(trainingAverageRMSE));
    appendToScrollText("Percent correct: " + zeroDigits.format(100.0*nbrTrainingCorrect/trainingInputRows)
        + "%" + " (" + nbrTrainingCorrect + " of " + (nbrTrainingCorrect + nbrTrainingIncorrect) + ")");
  }

  /**
   * Writes the shared train_h_val scratch. goBackwardInThisRow reads those activations, so it must
   * follow directly for the same row.
   */
  public void goForwardInThisRow(int row) {
    // Set hidden node activation values
    for (int hNode = 1; hNode < dimHiddenNodes; hNode++) {
      double dotProduct = 0.0;
      for (int xNode = 0; xNode < dimInputNodes; xNode++) {
        dotProduct += train_x_val[row][xNode] * x_wt[xNode][hNode];
      }
      train_h_val[hNode] = 1.0 / (1.0 + Math.exp(-dotProduct));
    }
    // Calculate the output o
    double dotProduct = 0.0;
    for (int hNode = 0; hNode < dimHiddenNodes; hNode++) {
      dotProduct += train_h_val[hNode] * h_wt[hNode];
    }
    train_o[row] = 1.0 / (1.0 + Math.exp(-dotProduct));
  }

  /**
   * delta_o is the sigmoid slope o(1-o) times the error t-o; e.g. o=0.5 and t=1 give 0.5*0.5*0.5 =
   * 0.125.
   */
  public void goBackwardInThisRow(int row) {
    // Calculate delta_o
    double delta_o = train_o[row]*(1.0-train_o[row])*(train_t[row]-train_o[row]);

    // Adjust weights of hidden nodes feeding the output node and calculate delta_h per hidden node
    double delta_h = 0;
    for (int hNode = 0; hNode < dimHiddenNodes; hNode++) {
      if (hNode != 0) {
        // Uses h_wt before the next line updates it; swapping the two lines would feed the new
        // weight into delta_h. For hNode 0 delta_h keeps its old value but is not used.
        delta_h = train_h_val[hNode]*(1.0-train_h_val[hNode])*(h_wt[hNode]*delta_o);
      }
      // For example, eta 0.5, delta_o 0.125 and the bias activation -1 change h_wt[0] by -0.0625.
      h_wt[hNode] = h_wt[hNode] + eta*delta_o*train_h_val[hNode];

      // Adjust weights of input nodes feeding each hidden node
      if (hNode != 0) {
        // Each input weight feeding this hidden node moves by eta times delta_h times the input
        // value; the bias input of -1 reverses the sign.
        for (int xNode = 0; xNode < dimInputNodes; xNode++) {
          x_wt[xNode][hNode] = x_wt[xNode][hNode] + eta*delta_h*train_x_val[row][xNode];
        }
      }
    }
  }

  /**
   * Order: checkSettings parses and logs the fields, then the counters are reset and shown even if
   * settings failed. Next the file is read and echoed to the log, the comma counts checked, and
   * loadArrays builds the arrays and initial weights. It returns false at the first failure.
   */
  public boolean loadIt() {
    trainingData = new ArrayList<String>();

    boolean ok = checkSettings();
    iteration = 0;

    actualResult = 0;
    predictedResult = 0;

    nbrTrainingCorrect = 0;
    pctTrainingCorrect = 0;
    nbrTrainingIncorrect = 0;
    pctTrainingIncorrect = 0;
    trainingMaximumRMSE = 0;
    trainingAverageRMSE = 0;
    trainingSumRMSEAllIterations = 0;
    updateResults();
    if (!ok) {
      return false;
    }

    try {
      FileInputStream fis = new FileInputStream(trainingFile);
      InputStreamReader isr = new InputStreamReader(fis);
      BufferedReader br = new BufferedReader(isr);
      appendToScrollText("\n*** Begin list of training file " + trainingFile.getName() + " ***");
      String dataline = "";

      while ( (dataline=br.readLine()) != null ) {
        trainingData.add(dataline);
        appendToScrollText(dataline);
      }
      br.close();
      appendToScrollText("*** End list of training file " + trainingFile.getName() + " ***\n");
      if (trainingData.size()==0) {
        lblErrorMessage.setText("Training file " + trainingFile.getName() + " is empty.");
        return false;
      } else {
        // The first line sets the input count, e.g. "0.5,1.0,1" has 2 commas, giving 2 inputs and
        // a target of 1. Every other line must match it.
        inputNodes = howManyCommas(trainingData.get(0));
        for (int i=1; i<trainingData.size(); i++) {
          if (howManyCommas(trainingData.get(i)) != inputNodes) {
            lblErrorMessage.setText(ERR_MALFORMED_TRAINING_FILE);
            appendToScrollText(ERR_MALFORMED_TRAINING_FILE);
            return false;
          }
        }
        if (lblErrorMessage.getText() != ERR_MALFORMED_TRAINING_FILE) {
          // Set before loadArrays, which sizes the row arrays from it.
          trainingInputRows = trainingData.size();
          appendToScrollText("Training file has " + trainingInputRows + " row"
              + (trainingInputRows == 1 ? "" : "s") + " and " + inputNodes + " input node"
              + (inputNodes == 1 ? "" : "s") + ".");
        }
      }
    } catch (IOException e) {
      lblErrorMessage.setText("IO Exception reading training file.");
      return false;
    }
    try {
      loadArrays();
    } catch (NumberFormatException | NoSuchElementException e) {
      lblErrorMessage.setText(ERR_MALFORMED_TRAINING_FILE);
      appendToScrollText(ERR_MALFORMED_TRAINING_FILE);
      return false;
    }
    refreshScrollText();
    return true;
  }

  /**
   * For example, 2 inputs and 3 hidden nodes give x_wt 3 by 4 and h_wt of length 4, with index 0
   * of each layer reserved for the bias value -1.
   */
  public void loadArrays() {
    dimInputNodes = inputNodes + 1;
    dimHiddenNodes = hiddenNodes + 1;
    train_x_val = new double[trainingInputRows][dimInputNodes];
    x_wt = new double[dimInputNodes][dimHiddenNodes];
    train_h_val = new double[dimHiddenNodes];
    h_wt = new double[dimHiddenNodes];
    train_t = new double[trainingInputRows];
    train_o = new double[trainingInputRows];

    train_h_val[0] = -1; // Bias
    for (int i=0;i<trainingInputRows;i++) {
      String s = trainingData.get(i);
      train_x_val[i][0] = -1; // Bias
      StringTokenizer tokens = new StringTokenizer(s,",");

      for (int j=1; j<dimInputNodes; j++) {
        train_x_val[i][j] = Double.parseDouble(tokens.nextToken());
      }
      train_t[i] = Double.parseDouble(tokens.nextToken());
      train_o[i] = 0;
    }

    for (int i = 0; i < dimInputNodes; i++) {
      for (int j = 0; j < dimHiddenNodes; j++) {
        if (cbRandomize.isSelected()) {
          // Scales GENERATOR.nextDouble() into the Min to Max span; a value in [0,1) gives a
          // weight from Min up to but below Max.
          x_wt[i][j] = minimumInitialWeight + GENERATOR.nextDouble()*(maximumInitialWeight-minimumInitialWeight);
          // h_wt[j] is assigned again for each input index i, so the value that remains is the one
          // drawn on the last i.
          h_wt[j] = minimumInitialWeight + GENERATOR.nextDouble()*(maximumInitialWeight-minimumInitialWeight);
        } else {
          x_wt[i][j] = initialWeights;
          h_wt[j] = initialWeights;
        }
      }
    }
  }

  /**
   * Each string becomes one line; nothing shows until refreshScrollText.
   */
  public static void appendToScrollText(String s) {
    scrollTextBuffer.append(s);
    scrollTextBuffer.append("\n");
  }
  public static void refreshScrollText() {
    // The extra newline keeps the text length at least 1, so the caret index is never negative.
    // Moving the caret to the end scrolls the view to the latest output.
    textArea.setText(scrollTextBuffer.toString() + "\n");
    textArea.setCaretPosition(textArea.getText().length() - 1);
  }

  /**
   * Clears the message, then checks the fields in a fixed order and stops at the first bad one
   * with its own message. Each valid value is logged, and only the weight fields matching the
   * Randomize box are parsed.
   */
  private boolean checkSettings() {
    lblErrorMessage.setText("");

    if (trainingFile == null) {
      lblErrorMessage.setText(ERR_TRAINING_FILE_NOT_SELECTED);
      return false;
    }
    try {
      hiddenNodes = Integer.parseInt(txtHiddenNodes.getText());
      appendToScrollText("\nHidden nodes: " + hiddenNodes);
    } catch (NumberFormatException nfe) {
      lblErrorMessage.setText(ERR_HIDDEN_NODES_MUST_BE_INTEGER);
      return false;
    }
    try {
      maximumEpochs = Integer.parseInt(txtMaximumEpochs.getText());
      appendToScrollText("Maximum epochs: " + maximumEpochs);
    } catch (NumberFormatException nfe) {
      lblErrorMessage.setText(ERR_MAX_EPOCHS_MUST_BE_INTEGER);
      return false;
    }
    try {
      eta = Double.parseDouble(txtEta.getText());
      appendToScrollText("Eta (learning rate): " + eta);
    } catch (NumberFormatException nfe) {
      lblErrorMessage.setText(ERR_ETA_MUST_BE_NUMERIC);
      return false;
    }
    if (cbRandomize.isSelected()) {
      try {
        minimumInitialWeight = Double.parseDouble(txtMinimumInitialWeight.getText());
        appendToScrollText("Minimum initial weight: " + minimumInitialWeight);
      } catch (NumberFormatException nfe) {
        lblErrorMessage.setText(ERR_MIN_INIT_WT_MUST_BE_NUMERIC);
        return false;
      }
      try {
        maximumInitialWeight = Double.parseDouble(txtMaximumInitialWeight.getText());
        appendToScrollText("Maximum initial weight: " + maximumInitialWeight);
      } catch (NumberFormatException nfe) {
        lblErrorMessage.setText(ERR_MAX_INIT_WT_MUST_BE_NUMERIC);
        return false;
      }
      // Max must be strictly greater than Min, so Min 0.5 with Max 0.5 is rejected.
      if (maximumInitialWeight <= minimumInitialWeight) {
        lblErrorMessage.setText(ERR_MAX_MUST_BE_GT_MIN);
        return false;
      }
    } else {
      try {
        initialWeights = Double.parseDouble(txtInitialWeights.getText());
        appendToScrollText("Initial weights: " + initialWeights);
      } catch (NumberFormatException nfe) {
        lblErrorMessage.setText(ERR_INIT_WTS_MUST_BE_NUMERIC);
        return false;
      }
    }
    try {
      errorMargin = Double.parseDouble(txtErrorMargin.getText());
      appendToScrollText("Error margin: " + errorMargin);
      return true;
    } catch (NumberFormatException nfe) {
      lblErrorMessage.setText(ERR_MARGIN_MUST_BE_NUMERIC);
      return false;
    }
  }

  /**
   * Cancelling clears any earlier choice, so a later Step or Run reports that no training file is
   * selected.
   */
  private void openTrainingFile() {
    int returnVal = trainingFileChooser.showOpenDialog(null);

    if (returnVal == JFileChooser.APPROVE_OPTION) {
      trainingFile = trainingFileChooser.getSelectedFile();
      txtTrainingFileName.setText(trainingFile.getName());
      if (lblErrorMessage.getText()==ERR_TRAINING_FILE_NOT_SELECTED) {
        lblErrorMessage.setText("");
      }
    } else {
      trainingFile = null;
      txtTrainingFileName.setText("");
    }
  }
  /**
   * Cancelling clears the testing file, after which finished skips testing.
   */
  private void openTestingFile() {
    int returnVal = testingFileChooser.showOpenDialog(null);

    if (returnVal == JFileChooser.APPROVE_OPTION) {
      testingFile = testingFileChooser.getSelectedFile();
      txtTestingFileName.setText(testingFile.getName());
    } else {
      testingFile = null;
      txtTestingFileName.setText("");
    }
  }

  /**
   * Counts every comma, with null counted as 0; e.g. "0.5,1.0,1" gives 2.
   */
  public static int howManyCommas(String s) {
    int commas = 0;
    if (s != null) {
      for (int i = 0; i<s.length(); i++) {
        if (s.charAt(i) == ',') {
          commas++;
        }
      }
      return commas;
    } else {
      return commas;
    }
  }

  /**
   * Inner class, so runIt runs on this panel's instance from the thread started by the Run button.
   */
  class RunThread implements Runnable {
    @Override
    public void run()
    {
      runIt();
    }
  }

}
