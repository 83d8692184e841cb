package com.iflytek.util;

/***********************************************************
		使用方法
		iflybuf.SetBufSize(BUF_SIZE);
		iflybuf.PushData(buffer, read);

		byte[] tbuf = iflybuf.PopDataArr(iflybuf.Size());
***********************************************************/

public class IflyBuf {
	private byte[] data;
	/**
	 * Default capacity is 2,880,000 bytes.
	 */
	private int m_bufSize = 6*8000*60;
	private int end, head;
	private boolean full = false;

	public IflyBuf() {
		data = new byte[m_bufSize];
		end = head = 0;
	}

	public IflyBuf(int size) {
		m_bufSize = size;
		data = new byte[m_bufSize];
		end = head = 0;
	}

	/**
	 * Replaces the storage, so any buffered data is lost.
	 */
	public void SetBufSize(int size) {
		m_bufSize = size;
		data = new byte[m_bufSize];
		end = head = 0;
	}

	public int GetCurPos() {
		return head;
	}

	public int GetBufSize() {
		return m_bufSize;
	}

	public byte[] GetInBuf() {
		return data;
	}

	/**
	 * Copies from nStart up to nEnd, wrapping at the end, and returns the count. With size 10,
	 * start 8 and end 2, it copies 8, 9, 0, 1 and returns 4; buf must hold that many.
	 */
	public int GetSubData(byte[] buf, int nStart, int nEnd) {
		int dwIdx = 0;
		int pos = nStart;
		while (pos != nEnd) {
			buf[dwIdx] = data[pos];
			++pos;
			pos = pos % m_bufSize;
			++dwIdx;
		}

		return dwIdx;
	}

	// Push one byte
	// No empty slot and no room for resizing
	public int Push(byte b) {
		// Once full, every push fails until a pop or ClearBuf clears the flag.
		if (full == true) {
			return -1; // buffer full
		}
		data[end++] = b;
		if (end >= m_bufSize) {
			end = 0;
		}

		if ((end + 1) % m_bufSize == head) {
			full = true; // reach the boundary
		}

		return 0; // pushing completed
	}

	public int PushData(byte[] buf, int nCount) {
		for (int dwIdx = 0; dwIdx < nCount; dwIdx++) {
			if (Push(buf[dwIdx]) == -1) {
				return -1;
			}
		}

		return 0;
	}

	public synchronized int PopDataArrOut(byte[] ret, int dwSize) {
		if (ret == null) {
			return -1;
		}

		for (int dwIdx = 0; dwIdx < dwSize; dwIdx++) {
			ret[dwIdx] = data[head];

			head++;
			if (head >= m_bufSize) {
				head = 0;
			}
		}

		full = false;
		return 0;
	}

	/**
	 * Nothing is checked against Size(), so callers should ask for at most Size() bytes.
	 */
	public synchronized byte[] PopDataArr(int dwSize) {
		// Get from the head of buffer
		byte[] ret = new byte[dwSize];

		for (int dwIdx = 0; dwIdx < dwSize; dwIdx++) {
			ret[dwIdx] = data[head];

			head++;
			if (head >= m_bufSize) {
				head = 0;
			}
		}

		full = false;
		return ret;
	}

	// How many bytes are ready to be popped out of the buffer
	public int Size() {
		// Wrap-safe distance: with size 10, head 7 and end 3, this gives 6. Equal indices give 0.
		return (end - head + m_bufSize) % m_bufSize;
	}

	// Remove all data
	public synchronized void ClearBuf() {
		end = head = 0;
		full = false;
	}
}
