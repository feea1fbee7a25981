/*
 * Builds one outgoing frame: 'U', an opcode, a two-byte payload length, the payload, then a
 * checksum from Packet.GetChecksum; toBytes returns the stored array itself, not a copy.
 */
package com.ralvofen.protocol;

import com.ralvofen.system.ByteArray;

public final class Instruction {

    private byte[] instruction;

    public Instruction(byte instruction) {
        this.instruction = new byte[] {
            (byte)'U',
            instruction,
            (byte)0, (byte)0, (byte)0
        };

        // The no-payload frame is five bytes with a zero length field, and the checksum is
        // computed while its own slot still holds zero.
        this.instruction[this.instruction.length - 1] = Packet.GetChecksum(this.instruction);
    }

    // Layout: 'U', instruction, 16-bit payload length, payload, checksum
    public Instruction(byte instruction, byte[] values) {
        byte[] valuesLenUInt16 = ByteArray.fromUInt16(values.length);

        // A 2-byte payload gives 4 + 2 + 1 = 7 bytes, with the checksum at index 6.
        this.instruction = new byte[4 + values.length + 1];
        this.instruction[0] = (byte)'U';
        this.instruction[1] = instruction;
        System.arraycopy(valuesLenUInt16, 0,      this.instruction, 2, valuesLenUInt16.length);
        System.arraycopy(values, 0,               this.instruction, 4, values.length);

        this.instruction[this.instruction.length - 1] = Packet.GetChecksum(this.instruction);
    }

    public byte[] toBytes() {
        return this.instruction;
    }
}
