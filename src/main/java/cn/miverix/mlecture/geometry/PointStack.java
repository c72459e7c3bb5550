/*
 * A last-in-first-out stack of PointF2 references in a fixed array of 100 slots, unless another
 * capacity is given. pop and peek return null on an empty stack instead of throwing.
 */
package cn.miverix.mlecture.geometry;

public class PointStack {

    // 存放栈中元素的数组
    PointF2 items[];
    // 表示栈中元素的实际个数
    int count = 0;

    public PointStack() {
        this(100);
    }

    /**
     * The argument is the capacity; the element count always starts at 0.
     */
    public PointStack(int count) {
        this.items = new PointF2[count];
        this.count = 0;
    }

    /**
     * 删除栈顶元素
     */
    public PointF2 pop() {
        PointF2 point = null;
        if (!isEmpty()) {
            point = items[this.count - 1];
            // Clearing the slot drops the stack's reference to the popped point.
            items[this.count - 1] = null;
            this.count--;
        }
        return point;
    }

    /**
     * 添加一个元素，表示入栈
     *
     * @param item
     */
    public void push(PointF2 item) {
        // The array never grows: pushing when size equals capacity throws
        // ArrayIndexOutOfBoundsException.
        items[this.count] = item;
        this.count++;
    }

    /**
     * 返回最新入栈的元素，如果栈为空，返回null
     */
    public PointF2 peek() {
        PointF2 point = null;
        if (!isEmpty())
            point = items[this.count - 1];
        return point;
    }

    /**
     * 判断是否是一个空栈的功能，如果栈中没有元素，返回true，否则返回false
     */
    public boolean isEmpty() {
        return (this.size() == 0);
    }

    /**
     * 返回栈中的实际个数
     */
    public int size() {
        return this.count;
    }
}
