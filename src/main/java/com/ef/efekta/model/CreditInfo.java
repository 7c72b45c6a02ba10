/*
 * Credit reply holding a success flag and two access flags, each wrapped in its own inner object.
 * canAccessGL and canAccessPL read through to those inner objects, so they throw
 * NullPointerException when GL or PL is absent from the data. equals compares the flag and then
 * each inner object.
 */
package com.ef.efekta.model;

public class CreditInfo {
	private boolean IsSuccess;
	private GLCredit GL;
	private PLCredit PL;

	public boolean isSuccess() {
		return IsSuccess;
	}

	public boolean canAccessGL() {
		return GL.isCanAccess();
	}
	
	public boolean canAccessPL() {
		return PL.isCanAccess();
	}

	/**
	 * Two null GL values, or two null PL values, count as equal here.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		CreditInfo other = (CreditInfo) obj;
		if (IsSuccess != other.isSuccess()) {
			return false;
		}
		if (GL == null) {
			if (other.GL != null) {
				return false;
			}
		} else if (!GL.equals(other.GL)) {
			return false;
		}
		if (PL == null) {
			if (other.PL != null) {
				return false;
			}
		} else if (!PL.equals(other.PL)) {
			return false;
		}
		return true;
	}

	/**
	 * Non-static inner class, so each instance is tied to an enclosing CreditInfo; its equality
	 * looks only at CanAccess.
	 */
	class GLCredit {
		private boolean CanAccess;

		boolean isCanAccess() {
			return CanAccess;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			// Exact class match, so a GLCredit never equals a PLCredit even with the same flag.
			if (getClass() != obj.getClass()) {
				return false;
			}
			GLCredit other = (GLCredit) obj;
			if (CanAccess != other.CanAccess) {
				return false;
			}
			return true;
		}
	}

	class PLCredit {
		private boolean CanAccess;

		boolean isCanAccess() {
			return CanAccess;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			PLCredit other = (PLCredit) obj;
			if (CanAccess != other.CanAccess) {
				return false;
			}
			return true;
		}
	}
	
}
