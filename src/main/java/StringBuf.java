public final class StringBuf
{
    String text;
    int length;

    public StringBuf()
    {
        this.text = "";
        this.length = 0;
    }

    public StringBuf(String value)
    {
        this.text = value;
        this.length = value.length();
    }

    final void setText(String value) {
        this.text = value.replace('\n', '\u0000');
        this.length = value.length();
    }

    public final StringBuf assign(StringBuf target, String value) {
        target.text = value;
        target.length = target.text.length();
        return target;
    }

    public final StringBuf format(StringBuf target, String pattern, int arg) {
        return this.format(target, pattern, new Integer(arg));
    }

    public final StringBuf format(StringBuf target, String pattern, Object arg) {
        Object[] args;
        (args = new Object[2])[0] = pattern;
        args[1] = arg;
        target.text = substitute(args);
        target.length = target.text.length();
        return target;
    }

    public final StringBuf format(StringBuf target, String pattern, int arg1, int arg2) {
        return this.format(target, pattern, new Integer(arg1), new Integer(arg2));
    }

    public final StringBuf format(StringBuf target, String pattern, Object arg1, Object arg2)
    {
        Object[] args;
        (args = new Object[3])[0] = pattern;
        args[1] = arg1;
        args[2] = arg2;
        target.text = substitute(args);
        target.length = target.text.length();
        return target;
    }

    // Replaces each two-character marker starting with '%' by the next argument; markers past the
    // last argument stay as they are.
    private static String substitute(Object[] args)
    {
        int count = args.length;
        String pattern = (String)args[0];
        String result = "";
        int pos = 0;
        char[] chars = pattern.toCharArray();
        int argIndex = 1;
        while(argIndex < count + 1) {
            int marker;
            if(argIndex < count && (marker = pattern.indexOf("%", pos)) >= 0) {
                String head = new StringBuffer(String.valueOf(result)).append(new String(chars, pos, marker - pos)).toString();
                result = new StringBuffer(String.valueOf(head)).append(args[argIndex]).toString();
                pos = marker + 2;
                argIndex++;
                continue;
            }
            if(pos < chars.length)
                result = new StringBuffer(String.valueOf(result)).append(new String(chars, pos, chars.length - pos)).toString();
            break;
        }
        return result;
    }

    final void append(String value) {

        this.text = new StringBuffer(String.valueOf(this.text)).append(value).toString();
        this.length = this.text.length();
    }

    final void append(StringBuf other)
    {
        this.text = new StringBuffer(String.valueOf(this.text)).append(other.text).toString();
        this.length = this.text.length();
    }

    final void append(int value)
    {
        this.text = new StringBuffer(String.valueOf(this.text)).append(value).toString();
        this.length = this.text.length();
    }


    final void writeTo(ByteWriter data) {

        byte[] bytes = null;
        try {
           bytes = this.text.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        data.writeShort(bytes.length);
        data.writeBytes(bytes, 0, bytes.length);
    }

    final void readFrom(ByteReader data) {
        short size;
        byte[] bytes = new byte[size = data.readShort()];
        data.readInto(bytes, 0, size);
        try {
            this.text = new String(bytes, 0, bytes.length, "UTF-8").trim();
            this.length = this.text.length();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static StringBuf newStrBuf(StringBuf source)
    {
        StringBuf copy = new StringBuf();
        copy.append(source);
        return copy;
    }

    static StringBuf newStrBuf(String source)
    {
        return new StringBuf(source);
    }
}
