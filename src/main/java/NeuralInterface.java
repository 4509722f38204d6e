/*
 * Holds the constants that implementing classes use by plain name: window text, colors, a border,
 * error and finish messages, number formats and one seeded random generator. The generator is a
 * single static instance with a fixed seed, so runs that make the same calls in the same order get
 * the same numbers.
 */
import java.awt.Color;
import java.text.DecimalFormat;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public interface NeuralInterface {
	
	public static final String VERSION = "1.0";
	public static final String TITLE = "DePaul University - CSC578 - Neural Networks and Machine Learning";
	public static final String HEADER = "NEURAL NETWORK WITH BACK PROPAGATION (" + VERSION + ")";
	public static final String FOOTER = "<html>Copyright &copy; 2011 by Jane Doe</html>";
	
	public static final Color COLOR_BACKGROUND = Color.white;
	public static final Color COLOR_BORDER     = Color.white;

	/**
	 * A five-pixel black line border, held as one instance for every component that uses it.
	 */
	public static final Border THICK_BLACK_BORDER = BorderFactory.createLineBorder(Color.black, 5);
	
	public static final String ERR_TRAINING_FILE_NOT_SELECTED      = "Training file not selected.";
	public static final String ERR_MALFORMED_TRAINING_FILE         = "Malformed training file.";
	public static final String ERR_MALFORMED_TESTING_FILE          = "Malformed testing file.";
	
	public static final String ERR_HIDDEN_NODES_MUST_BE_INTEGER    = "Number of hidden nodes must be integer.";
	public static final String ERR_MAX_EPOCHS_MUST_BE_INTEGER      = "Maximum number of epochs must be integer.";
	public static final String ERR_ETA_MUST_BE_NUMERIC             = "Eta must be numeric.";
	public static final String ERR_INIT_WTS_MUST_BE_NUMERIC        = "Initial weights must be numeric.";
	public static final String ERR_MIN_INIT_WT_MUST_BE_NUMERIC     = "Minimum initial weight must be numeric.";
	public static final String ERR_MAX_INIT_WT_MUST_BE_NUMERIC     = "Maximum initial weight must be numeric.";
	public static final String ERR_MARGIN_MUST_BE_NUMERIC          = "Margin of error must be numeric.";

	public static final String ERR_MAX_MUST_BE_GT_MIN              = "Maximum weight must be greater than minimum weight.";
	
	public static final String FINISHED_ALL_CORRECTLY_CLASSIFIED	= "Finished: All inputs correctly classified.";
	public static final String FINISHED_MAX_EPOCHS_REACHED			= "Finished: Maximum number of epochs reached.";
	public static final String FINISHED_PRESSED_STOP				= "Finished: Pressed stop.";
	
	/**
	 * Each pattern always pads with trailing zeros, so 0.5 shows as 0.500000 here and as 0.50
	 * under twoDigits. Rounding uses DecimalFormat's default half-even mode, so zeroDigits shows
	 * 2.5 as 2.
	 */
	public static final DecimalFormat sixDigits  = new DecimalFormat("0.000000");
	public static final DecimalFormat fourDigits = new DecimalFormat("0.0000");
	public static final DecimalFormat twoDigits  = new DecimalFormat("0.00");
	public static final DecimalFormat zeroDigits = new DecimalFormat("0");
	
	public static final int RANDOM_SEED = 1;
	/**
	 * All users share this one generator, so an extra draw anywhere shifts the values every later
	 * caller receives.
	 */
	public static final Random GENERATOR = new Random(RANDOM_SEED);
	
	public static final String STRING_OF_TWENTY_BLANKS = "                    ";
	
}
