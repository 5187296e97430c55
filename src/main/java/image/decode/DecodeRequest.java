package image.decode;

import N1.f_2;

public final class DecodeRequest extends f_2 {
    public long lastAccessTime;

    public DecodeRequest() {
        super(1);
    }
}
