package unnamed;

interface Callback {
	void onResult(int code, ContentOwner page);
}
