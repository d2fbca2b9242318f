/**
 * Growable list of primitive doubles: addElement appends and, when the array is full, grows it by
 * initialSize slots. Reads and writes are bounds-checked against the element count, not the
 * capacity.
 */
public class VectorDouble {


    private int initialSize = 0;
    /**
     * Number of stored elements; the slots from count up to data.length are spare.
     */
    private int count = 0;
    private double[] data;


    public VectorDouble(int initialSize) {
        this.initialSize = initialSize;
        data = new double[initialSize];

    }


    public void addElement(double item) {
        if (count >= data.length) {
            // increase the size of the array, using the initialSize
            double temp[] = new double[count + initialSize];
            System.arraycopy(data, 0, temp, 0, count);
            data = temp;
        }
        data[count++] = item;
    }


    public double elementAt(int i) throws ArrayIndexOutOfBoundsException {
        if (i < 0 || i >= count)
            throw new ArrayIndexOutOfBoundsException(i);

        return data[i];
    }

    /**
     * Alias of elementAt with the same bounds check.
     */
    public double get(int i) {
        return elementAt(i);

    }


    public void setElementAt(int i, double j) throws ArrayIndexOutOfBoundsException {
        if (i < 0 || i >= count)
            throw new ArrayIndexOutOfBoundsException(i);
        data[i] = j;
    }


    public int capacity() {
        return data.length;
    }


    public int size() {
        return count;
    }
}
