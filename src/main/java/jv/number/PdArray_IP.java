package jv.number;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.vecmath.PdVector;

/**
 * Table editing an array of vectors. It shows at most a given number of vectors,
 * one per row, and of components, one per column; a scrollbar moves through the
 * vectors. An edited entry is written into its vector and reported to the parent
 * with parent.update(this).
 */
public class PdArray_IP extends PsPanel implements ActionListener, AdjustmentListener {

	/** Maximal number of visible vectors (rows) and components (columns). */
	protected int				m_maxVisibleVectors, m_maxVisibleDim;
	/** Number of vectors, -1 if not yet known, and number of components shown. */
	protected int				m_numVectors, m_dim;
	/** Vectors shown in the table, may be null. */
	protected PdVector[]		m_data;
	/** Rows of several vectors side by side, used in place of m_data when not null. */
	protected PdVector[][]		m_rowData;
	/** Number of components of each vector of a row in m_rowData. */
	protected int				m_vectorDim;
	/** Column headers, may be null. */
	protected String[]			m_header;
	/** Index of the vector in the first row. */
	protected int				m_first;
	/** Panel holding the table cells. */
	protected Panel				m_pTable;
	protected Label[]			m_lHeader;
	protected Label[]			m_lIndex;
	protected TextField[][]		m_tEntry;
	protected Scrollbar			m_sVectors;

	/**
	 * Constructor of a table.
	 * @param maxVisibleVectors maximal number of rows shown at once.
	 * @param maxVisibleDim maximal number of components shown.
	 */
	public PdArray_IP(int maxVisibleVectors, int maxVisibleDim) {
		super();
		m_maxVisibleVectors	= maxVisibleVectors;
		m_maxVisibleDim		= maxVisibleDim;
		// init runs here only for this exact class. A subclass must call init itself once its own
		// fields are set, so that init does not run before the subclass constructor.
		if (getClass() == PdArray_IP.class)
			init();
	}

	/** Build the table with scrollbar. */
	public void init() {
		super.init();
		Panel pArray = new Panel(new BorderLayout());
		m_pTable = new Panel();
		pArray.add(m_pTable, BorderLayout.CENTER);
		m_sVectors = new Scrollbar(Scrollbar.VERTICAL);
		m_sVectors.addAdjustmentListener(this);
		pArray.add(m_sVectors, BorderLayout.EAST);
		add(pArray);
		// m_tEntry is still null here, so the first call always builds the cells.
		setNumOfEntries(-1, m_maxVisibleDim);
	}

	/**
	 * Set number of vectors and of their components.
	 * @param numVectors number of vectors, or -1 if not known yet.
	 * @param dim number of components.
	 */
	public void setNumOfEntries(int numVectors, int dim) {
		m_numVectors = numVectors;
		// Cells are rebuilt only when the column count changes, so new data of the same width
		// reuses the existing cells.
		if (dim != m_dim || m_tEntry == null) {
			m_dim = dim;
			makeTable();
		}
		refresh();
	}

	/**
	 * Set the vectors to be edited; the array is used, not copied.
	 * @param data vectors, each with at least dim components.
	 * @param header column headers, or null.
	 * @param numVectors number of vectors used in data.
	 * @param dim number of components.
	 */
	public void setVector(PdVector[] data, String[] header, int numVectors, int dim) {
		m_data		= data;
		m_rowData	= null;
		m_header	= header;
		setNumOfEntries(numVectors, dim);
	}

	/**
	 * Set rows of vectors to be edited, each row shows its vectors side by side,
	 * e.g. the texture coordinates of the vertices of an element; the arrays are used, not copied.
	 * @param data rows of vectors, each vector with at least vectorDim components.
	 * @param header column headers, or null.
	 * @param numRows number of rows used in data.
	 * @param vectorDim number of components of each vector.
	 */
	public void setVector(PdVector[][] data, String[] header, int numRows, int vectorDim) {
		m_data		= null;
		m_rowData	= data;
		m_vectorDim	= vectorDim;
		m_header	= header;
		int dim = 0;
		for (int i=0; data != null && i<Math.min(numRows, data.length); i++)
			dim = Math.max(dim, data[i].length*vectorDim);
		setNumOfEntries(numRows, dim);
	}

	/** Vector holding the entry in column j of row i, null if the row has none there. */
	private PdVector getVectorAt(int i, int j) {
		if (m_rowData == null)
			return m_data[i];
		// For example, with vectorDim 2, column 5 is vector 2, component 1. A row with fewer
		// vectors gives null, which shows as an empty read-only cell.
		return j/m_vectorDim < m_rowData[i].length ? m_rowData[i][j/m_vectorDim] : null;
	}

	/** Component shown in column j. */
	private int getComponentAt(int j) {
		return m_rowData == null ? j : j%m_vectorDim;
	}

	/** Build the cells for the current number of columns. */
	protected void makeTable() {
		// Columns beyond m_maxVisibleDim are never shown, and there is no horizontal scrolling.
		int cols = Math.min(m_dim, m_maxVisibleDim);
		m_pTable.removeAll();
		// The grid always has m_maxVisibleVectors rows plus a header row, so the table height does
		// not change with the data.
		m_pTable.setLayout(new GridLayout(m_maxVisibleVectors+1, cols+1));
		m_pTable.add(new Label());
		m_lHeader = new Label[cols];
		for (int j=0; j<cols; j++) {
			m_lHeader[j] = new Label("", Label.CENTER);
			m_pTable.add(m_lHeader[j]);
		}
		m_lIndex = new Label[m_maxVisibleVectors];
		m_tEntry = new TextField[m_maxVisibleVectors][cols];
		for (int i=0; i<m_maxVisibleVectors; i++) {
			m_lIndex[i] = new Label();
			m_pTable.add(m_lIndex[i]);
			for (int j=0; j<cols; j++) {
				m_tEntry[i][j] = new TextField(6);
				m_tEntry[i][j].addActionListener(this);
				m_pTable.add(m_tEntry[i][j]);
			}
		}
		validate();
	}

	/** Show the visible part of the vectors in the cells. */
	protected void refresh() {
		Object[] rows = m_rowData != null ? m_rowData : m_data;
		// -1 means the whole array. For example, with 10 vectors and 4 visible rows, m_first is
		// clamped to 0..6.
		int num = rows == null ? 0 : m_numVectors < 0 ? rows.length : Math.min(m_numVectors, rows.length);
		int visible = Math.min(num, m_maxVisibleVectors);
		m_first = Math.max(0, Math.min(m_first, num-visible));
		// The maximum of an AWT Scrollbar is exclusive, so its value stops at num-visible. Minimum
		// sizes of 1 keep the bar valid when there is no data.
		m_sVectors.setValues(m_first, Math.max(1, visible), 0, Math.max(1, num));
		m_sVectors.setBlockIncrement(Math.max(1, visible));
		for (int j=0; j<m_lHeader.length; j++)
			m_lHeader[j].setText(m_header != null && j < m_header.length ? m_header[j] : String.valueOf(j));
		for (int i=0; i<m_maxVisibleVectors; i++) {
			boolean bUsed = i < visible;
			m_lIndex[i].setText(bUsed ? String.valueOf(m_first+i) : "");
			for (int j=0; j<m_tEntry[i].length; j++) {
				PdVector vec = bUsed ? getVectorAt(m_first+i, j) : null;
				m_tEntry[i][j].setText(vec != null ? PuDouble_IP.toText(vec.m_data[getComponentAt(j)]) : "");
				// Cells without a vector are cleared and made read-only, so actionPerformed never
				// writes through a null vector.
				m_tEntry[i][j].setEditable(vec != null);
			}
		}
	}

	/** Scrollbar move: show other vectors. */
	public void adjustmentValueChanged(AdjustmentEvent event) {
		// refresh clamps the value to the valid range.
		m_first = m_sVectors.getValue();
		refresh();
	}

	/** Entry edited: write it into its vector and tell the parent. */
	public void actionPerformed(ActionEvent event) {
		for (int i=0; i<m_tEntry.length; i++) {
			for (int j=0; j<m_tEntry[i].length; j++) {
				// Only the field that fired the event is handled, and only if it is editable.
				if (event.getSource() != m_tEntry[i][j] || !m_tEntry[i][j].isEditable())
					continue;
				try {
					// Writes straight into the caller's vector, since the arrays are used, not
					// copied.
					getVectorAt(m_first+i, j).m_data[getComponentAt(j)] = Double.parseDouble(m_tEntry[i][j].getText().trim());
				} catch (NumberFormatException e) {
					// Text that is not a number is replaced by the stored value, and the parent is
					// not told.
					refresh();
					return;
				}
				PsUpdateIf father = getFather();
				if (father != null)
					father.update(this);
				return;
			}
		}
	}
}
